package com.welrovex.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.welrovex.system.StringUtil;

public class OPropertyBagTest
{
	@Test
	public void bagSurvivesUnparseAndParse()
	{
		OPropertyBag bag = new OPropertyBag();
		bag.setBoolProperty(1, true);
		bag.setIntProperty(2, -70000);
		bag.setDoubleProperty(3, 2.5e-3);
		bag.setStringProperty(4, "Grüße");
		bag.setDateProperty(5, new OOleDateTime((short)2026, (byte)12, (byte)12, (byte)15, (byte)20, (byte)7, (byte)-5));
		bag.setCurrencyProperty(6, new OOleCurrency(-1234567890123L));

		OPropertyBag back = new OPropertyBag(bag.unparse());

		assertEquals(6, back.getPropertyCount());
		assertTrue(back.getBoolProperty(1));
		assertEquals(-70000, back.getIntProperty(2));
		assertEquals(2.5e-3, back.getDoubleProperty(3));
		assertEquals("Grüße", back.getStringProperty(4));
		OOleDateTime date = back.getDateProperty(5);
		assertEquals("2026-12-12-15:20:7", date.toString());
		assertEquals(-5, date.m_Timezone);
		assertEquals(-1234567890123L, back.getCurrencyProperty(6).m_Currency);
	}

	@Test
	public void dateAndCurrencyListsParseTheWrittenForms()
	{
		OOleDateTime[] dates = StringUtil.tokenizeDateList("2026-12-12-15:20:7,1999-1-2", ',');
		assertEquals("2026-12-12-15:20:7", dates[0].toString());
		assertEquals("1999-1-2-0:0:0", dates[1].toString());
		OOleCurrency[] cy = StringUtil.tokenizeCurrencyList("150000;-3", ';');
		assertEquals(150000L, cy[0].m_Currency);
		assertEquals(-3L, cy[1].m_Currency);
	}
}
