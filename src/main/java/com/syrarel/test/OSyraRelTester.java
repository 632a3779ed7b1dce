/*
 * Declares an empty public class with no fields or methods.
 */
package com.syrarel.test;

public class OSyraRelTester {

}
