/*
 * Declares an empty class with no fields or methods.
 */
package com.lantero.nimble;

public class ONIMBLETransformer
{
  
}
