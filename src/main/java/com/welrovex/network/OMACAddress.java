/*
 * MAC address type with only a no-argument constructor; ONetworkDevice stores MACs as strings.
 */
package com.welrovex.network;

public class OMACAddress
{
        
    public OMACAddress(){
        
    }
   
    //TODO: WRITEME
}
