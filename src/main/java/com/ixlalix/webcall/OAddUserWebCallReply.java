/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixlalix.webcall;

public class OAddUserWebCallReply
{
}
