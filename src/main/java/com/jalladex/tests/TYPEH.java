/*
 * Empty class with only a public no-argument constructor and no other members.
 */
package com.jalladex.tests;

public class TYPEH {

    public TYPEH() {

    }

}
