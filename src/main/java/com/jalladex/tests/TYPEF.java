/*
 * Empty class with only a no-argument constructor; XYZCall.getF declares it as its return type.
 */
package com.jalladex.tests;

public class TYPEF {

    public TYPEF() {

    }

}
