/*
 * Declares the public OStreamServer class, which has no members.
 */
package com.welrovex.streamable;

public class OStreamServer
{
}
