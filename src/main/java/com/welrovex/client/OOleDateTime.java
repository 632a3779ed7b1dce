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

	public OOleDateTime(String datetime)
	{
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

	/**
	 * Fields print without zero padding and the timezone is left out, so seven minutes prints as
	 * "7", not "07".
	 */
	public String toString()
	{
		return m_Year+"-"+m_Month+"-"+m_Day+"-"+m_Hour+":"+m_Minute+":"+m_Second;
	}
}
