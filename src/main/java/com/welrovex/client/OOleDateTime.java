/*
 * Holds a date and time as separate year, month, day, hour, minute, second and timezone fields;
 * the string constructor parses the form that toString writes.
 */
package com.welrovex.client;

public class OOleDateTime
{
	public short m_Year;
	public byte m_Month;
	public byte m_Day;
	public byte m_Hour;
	public byte m_Minute;
	public byte m_Second;
	public byte m_Timezone;

	public static Class TYPE;

	/**
	 * Reads the form toString writes, "year-month-day-hour:minute:second"; trailing fields may be
	 * left out and stay 0.
	 */
	public OOleDateTime(String datetime)
	{
		// Splitting on '-' and ':' turns "100-2-3" into year 100, month 2 and day 3, and leaves
		// hour, minute and second at 0. Fields past the sixth are ignored, the timezone is never
		// parsed, and toString leaves it out.
		String[] f = datetime.trim().split("[-:]");
		m_Year = Short.parseShort(f[0]);
		byte[] v = new byte[5];
		for (int i=1; i < f.length && i <= v.length; i++)
			v[i-1] = Byte.parseByte(f[i]);
		m_Month = v[0];
		m_Day = v[1];
		m_Hour = v[2];
		m_Minute = v[3];
		m_Second = v[4];
	}

	public OOleDateTime(OOleDateTime datetime)
	{
		m_Year = datetime.m_Year;
		m_Month = datetime.m_Month;
		m_Day = datetime.m_Day;
		m_Hour = datetime.m_Hour;
		m_Minute = datetime.m_Minute;
		m_Second = datetime.m_Second;
		m_Timezone = datetime.m_Timezone;
	}

	public OOleDateTime(short year, byte month, byte day, byte hour, byte min, byte sec, byte timezone)
	{
		m_Year = year;
		m_Month = month;
		m_Day = day;
		m_Hour = hour;
		m_Minute = min;
		m_Second = sec;
		m_Timezone = timezone;
	}

	public String toString()
	{
		return m_Year+"-"+m_Month+"-"+m_Day+"-"+m_Hour+":"+m_Minute+":"+m_Second;
	}
}
