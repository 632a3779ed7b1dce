package com.eltedex.base;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class HCBaseTest
{
	@Test
	public void valuesReferencesAndArrayElementsComeBackAfterReopen(@TempDir Path dir) throws Exception
	{
		String file = dir.resolve("store.log").toString();
		HCBase base = new HCBase();
		base.open(file);
		HCObject global = base.getGlobal();
		global.setVal("name", "abc");
		global.setVal("note", "line one\r\nline two");
		global.setVal("last", "line\r\n");
		HCArray list = base.newArray();
		global.setRef("list", list);
		HCObject a = base.newObject("com.eltedex.base.HCObject");
		HCObject b = base.newObject("com.eltedex.base.HCObject");
		HCObject c = base.newObject("com.eltedex.base.HCObject");
		a.setVal("v", "a");
		b.setVal("v", "b");
		c.setVal("v", "c");
		list.insertElement(0, a);
		list.insertElement(1, b);
		list.insertElement(0, c);
		list.setElement(2, a);
		list.deleteElement(1);
		global.setVal("name", "xyz");
		base.flush();

		HCBase reopened = new HCBase();
		reopened.open(file);
		HCObject g = reopened.getGlobal();
		assertEquals("xyz", g.getVal("name"));
		assertEquals("line one\r\nline two", g.getVal("note"));
		assertEquals("line\r\n", g.getVal("last"));
		HCArray l = (HCArray)g.getRef("list");
		assertEquals(2, l.getElementCount());
		assertEquals("c", l.getElement(0).getVal("v"));
		assertEquals("a", l.getElement(1).getVal("v"));

		// objects made after reopening get fresh ids
		HCObject d = reopened.newObject("com.eltedex.base.HCObject");
		assertEquals(5, d.m_ObjectID);
	}
}
