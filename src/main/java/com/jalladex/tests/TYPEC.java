/*
 * Empty class with only a no-argument constructor; XYZCall takes one as its third constructor
 * parameter.
 */
package com.jalladex.tests;

public class TYPEC {

    public TYPEC() {

    }

}
