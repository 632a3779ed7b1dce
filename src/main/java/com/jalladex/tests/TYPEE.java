/*
 * Empty class with only a no-argument constructor; XYZCall.getE declares it as its return type.
 */
package com.jalladex.tests;

public class TYPEE {

    public TYPEE() {

    }

}
