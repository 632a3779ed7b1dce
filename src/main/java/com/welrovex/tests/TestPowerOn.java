/*
 * Declares an empty public class with no fields or methods.
 */
package com.welrovex.tests;

public class TestPowerOn {
}
