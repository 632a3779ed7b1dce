/*
 * Declares an empty public class with no fields or methods.
 */
package com.syrarel.build;

public class OSyraRelBuilder {

}
