package com.welrovex.system;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class MessageAddressTest
{
	@Test
	public void spotAddressesDropTheSlashesBeforeTheSpot()
	{
		OMessageAddress tcp = new OMessageAddress("tcp://host.example:4000");
		assertEquals("host.example", tcp.m_Spot);
		assertEquals("tcp:4000", tcp.m_ServiceBroker);
		OMessageAddress svc = new OMessageAddress("P2PTarget:/node1.example");
		assertEquals("node1.example", svc.m_Spot);
		assertEquals("P2PTarget", svc.m_ServiceBroker);
	}

	@Test
	public void httpAddressWithoutAPathIsTheRootPath()
	{
		OMessageAddress adr = new OMessageAddress("http://host.example");
		assertEquals("/", adr.m_URI);
		assertTrue(adr.m_Parameters.isEmpty());
	}

	@Test
	public void parametersDecodeUtf8Escapes()
	{
		OMessageAddress adr = new OMessageAddress("/~0.0.0/webhost/com.welrovex.setupxp.OLoginPage?Email=jos%C3%A9%40mail.example&Name=Jos%E9");
		assertEquals("jos\u00e9@mail.example", adr.m_Parameters.get("Email"));
		assertEquals("Jos\u00e9", adr.m_Parameters.get("Name"));
	}
}
