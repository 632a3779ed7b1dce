/*
 * Declares an empty public test class with no fields or methods.
 */
package com.bravevia.tests;

public class TestCosmoDBStorage {

}
