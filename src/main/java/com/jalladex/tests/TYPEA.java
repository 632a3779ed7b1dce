/*
 * Empty class with only a no-argument constructor; XYZCall takes one as its first constructor
 * parameter.
 */
package com.jalladex.tests;

public class TYPEA {

    public TYPEA() {

    }

}
