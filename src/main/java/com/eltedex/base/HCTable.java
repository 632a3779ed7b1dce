/*
 * Declares an empty public class with no fields or methods.
 */
package com.eltedex.base;

public class HCTable
{
}
