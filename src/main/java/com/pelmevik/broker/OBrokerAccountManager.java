/*
 * Creates an account instance from a broker id, username and password and subscribes it to the
 * shared desk broker service, so incoming messages for that account reach it.
 */
package com.pelmevik.broker;

import com.pelmevik.deskbroker.ODeskBrokerService;

public class OBrokerAccountManager
{
    public OBrokerAccountInstance getBrokerAccountInstance( String brokerid, String username, String password )
    {
        OBrokerAccountInstance instance = new OBrokerAccountInstance();
        instance.m_BrokerID = brokerid;
        instance.m_Username = username;
        instance.m_Password = password;
        
        // Each call subscribes a new instance, even for credentials already used.
        ODeskBrokerService.getInstance().subscribeService( instance );
        
        return instance;
    }
   
    public void shutDown()
    {
    }
}
