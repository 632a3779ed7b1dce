/*
 * Holds an IP address as a string and, unlike most entities here, does not extend XMLEntity.
 */
package com.welrovex.network;

public class OIPAddress
{
    public String m_IPAddress;
    
    public OIPAddress(){}
}
