/*
 * Declares an empty public class with no fields or methods.
 */
package com.solroza.appdata;

public class OContent {

}
