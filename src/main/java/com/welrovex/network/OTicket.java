/*
 * Ticket record carrying an ID and an ORef to the OProcess it belongs to.
 */
package com.welrovex.network;

public class OTicket extends XMLEntity
{
    public int m_TicketID;
    public ORef<OProcess> m_Process;

}
