/*
 * Declares a public class that has no fields, constructors or methods of its own.
 */
package com.garmeto.frontend;

public class OCMacroFrontendForGarmeTo {
}
