/*
 * An empty public class in this package with no members.
 */
package com.welrovex.p2p;

public class OPeerSesssionClient 
{
}
