/*
 * Declares the public OStreamReader class, which has no members.
 */
package com.welrovex.streamable;

public class OStreamReader
{
}
