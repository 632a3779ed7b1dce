package com.welrovex.xml;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class ODOMTest
{
	@Test
	public void loadsADocumentAndReadsAttributeAndText() throws Exception
	{
		ODOM dom = new ODOM();
		dom.load("<spot ID='t1' Mode=\"web\"><name>First &amp; last</name></spot>");
		XMLCursor root = dom.newCursor();
		assertEquals("spot", root.getElementNameString());
		assertEquals("t1", root.getAttributeStringValue("ID"));
		assertEquals("web", root.getAttributeStringValue("Mode"));
		XMLCursor name = root.getChild(0);
		assertEquals("name", name.getElementNameString());
		assertEquals("First & last", name.getElementStringValue());
	}
}
