/*
 * Declares an empty class with no fields or methods.
 */
package com.welrovex.webhost;

public class OWebMailHost
{
}
