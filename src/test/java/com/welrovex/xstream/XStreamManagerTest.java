package com.welrovex.xstream;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.jalladex.webcall.OBuildAppWebCallRequest;

public class XStreamManagerTest
{
	@Test
	public void readsWebCallMessagesOfTheOtherPackages()
	{
		String xml = XStreamManager.getInstance().toXML(new OBuildAppWebCallRequest());
		Object back = XStreamManager.getInstance().fromXML(xml);
		assertTrue(back instanceof OBuildAppWebCallRequest);
	}
}
