/*
 * Empty class with only a no-argument constructor; XYZCall takes one as its second constructor
 * parameter.
 */
package com.jalladex.tests;

public class TYPEB {

    public TYPEB() {

    }

}
