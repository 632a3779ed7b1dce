/*
 * Base class of the network records, holding an integer ID that only this package can reach and
 * that defaults to zero.
 */
package com.welrovex.network;

public class XMLEntity
{
    int m_ID;
}
