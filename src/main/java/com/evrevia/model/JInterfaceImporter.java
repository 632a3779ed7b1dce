/*
 * Declares an empty class with no state or behaviour.
 */
package com.evrevia.model;

public class JInterfaceImporter {
}
