/*
 * Declares the public OStreamWriter class, which has no members.
 */
package com.welrovex.streamable;

public class OStreamWriter
{
}
