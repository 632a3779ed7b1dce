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

	@Test
	public void writerIndentsIntoTheDocument() throws Exception
	{
		ODOM dom = new ODOM();
		dom.load("<a><b x='1'/></a>");
		java.io.StringWriter out = new java.io.StringWriter();
		XMLWriter writer = new XMLWriter(out);
		writer.writeDocument(dom.newCursor());
		writer.flush();
		assertTrue(out.toString().contains("\t<b x=\"1\"/>"), out.toString());
	}

	@Test
	public void commentWithGreaterThanAndValuelessLastAttribute() throws Exception
	{
		ODOM dom = new ODOM();
		dom.load("<a><!-- <b> --><c x/><d/></a>");
		XMLCursor root = dom.newCursor();
		assertEquals(2, root.getChildCount());
		assertEquals("c", root.getChild(0).getElementNameString());
		assertEquals("d", root.getChild(1).getElementNameString());
	}

	@Test
	public void writerEscapesAttributeAndKeepsNestedText() throws Exception
	{
		ODOM dom = new ODOM();
		dom.load("<a><b t=\"x &amp; &quot;y&quot; 'z'\">text</b></a>");
		java.io.StringWriter out = new java.io.StringWriter();
		XMLWriter writer = new XMLWriter(out);
		writer.writeElementNode(dom.newCursor());
		writer.flush();
		ODOM back = new ODOM();
		back.load(out.toString());
		XMLCursor b = back.newCursor().getChild(1);
		assertEquals("x & \"y\" 'z'", b.getAttributeStringValue("t"));
		assertEquals("text", b.getElementStringValue());
	}
}
