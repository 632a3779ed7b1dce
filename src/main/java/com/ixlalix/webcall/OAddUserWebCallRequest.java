/*
 * Declares an empty public class, holding no fields or methods.
 */
package com.ixlalix.webcall;

public class OAddUserWebCallRequest
{
}
