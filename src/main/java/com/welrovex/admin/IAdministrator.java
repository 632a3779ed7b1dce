/*
 * Contract for administering a service located by a user home and an address. It covers setup and
 * release, service properties, status, start and stop, and doCommand, which runs a named operation
 * and fills a reply handler.
 */
package com.welrovex.admin;

import com.welrovex.system.OMessageHandler;

public interface IAdministrator
{
    public void initAdministrator() throws Exception;
    public void freeAdministrator() throws Exception;
    public String getServiceProperties(String userhome, String adr) throws Exception;
    public String getServiceStatus(String userhome, String adr) throws Exception;
    public void setServiceProperties(String userhome, String adr, String config) throws Exception;
    public void startService(String userhome, String adr) throws Exception;
    public void stopService(String userhome, String adr) throws Exception;
    public void doCommand(String userhome, String adr, String op, OMessageHandler args, OMessageHandler reply) throws Exception;
}
