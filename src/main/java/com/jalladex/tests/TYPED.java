/*
 * Empty class with only a no-argument constructor; XYZCall.getD declares it as its return type.
 */
package com.jalladex.tests;

public class TYPED {

    public TYPED() {

    }

}
