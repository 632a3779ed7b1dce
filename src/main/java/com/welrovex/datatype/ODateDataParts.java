/*
 * Exposes a date value as named parts: the key "DateTime" returns the stored DateTime object, and
 * every other recognized key reads one field from a Calendar that ODateTimeType.wrap set to the
 * same instant.
 */
package com.welrovex.datatype;

import com.welrovex.system.DateTime;

import java.util.Calendar;

public class ODateDataParts extends ODataParts
{
	public static final String PART_YEAR = "Year";
	public static final String PART_MONTH = "Month";
	public static final String PART_DAY_OF_MONTH = "DayOfMonth";
	public static final String PART_HOUR = "Hour";
	public static final String PART_MINUTE = "Minute";
	public static final String PART_SECOND = "Second";
	public static final String PART_TIMEZONE = "ZONE";	
	public static final String PART_DAY_OF_WEEK = "DayOfWeek";
	public static final String PART_DAY_OF_YEAR = "DayOfYear";
	public static final String PART_WEEK_OF_MONTH = "WeekOfMonth";
	public static final String PART_WEEK_OF_YEAR = "WeekOfYear";

	/**
	 * Both fields are set directly by ODateTimeType.wrap; getPart reads them without checks, so
	 * both must be set before it is called.
	 */
	DateTime m_DateTime;
	Calendar m_Calendar;

	/**
	 * A null key throws NullPointerException at the first equals call.
	 */
	public Object getPart(Object key) throws Exception
	{
		if(key.equals("DateTime"))
			return m_DateTime;
		
		// Stays 0 when no key matches. DAY_OF_WEEK follows Calendar, where Sunday is 1 and
		// Saturday is 7.
		int ivalue = 0;
		
		// Values are raw Calendar fields: MONTH counts from 0 (January is 0), HOUR is the 24-hour
		// field 0–23, and ZONE is an offset in milliseconds, e.g. 3600000 for one hour east of
		// UTC.
		if(key.equals(PART_YEAR))
			ivalue = m_Calendar.get(Calendar.YEAR);
		else if(key.equals(PART_MONTH))
			ivalue = m_Calendar.get(Calendar.MONTH);
		else if(key.equals(PART_DAY_OF_MONTH))
			ivalue = m_Calendar.get(Calendar.DAY_OF_MONTH);
		else if(key.equals(PART_HOUR))
			ivalue = m_Calendar.get(Calendar.HOUR_OF_DAY);
		else if(key.equals(PART_MINUTE))
			ivalue = m_Calendar.get(Calendar.MINUTE);
		else if(key.equals(PART_SECOND))
			ivalue = m_Calendar.get(Calendar.SECOND);
		else if(key.equals(PART_TIMEZONE))
			ivalue = m_Calendar.get(Calendar.ZONE_OFFSET);
		else if(key.equals(PART_DAY_OF_WEEK))
			ivalue = m_Calendar.get(Calendar.DAY_OF_WEEK);
		else if(key.equals(PART_DAY_OF_YEAR))
			ivalue = m_Calendar.get(Calendar.DAY_OF_YEAR);
		else if(key.equals(PART_WEEK_OF_MONTH))
			ivalue = m_Calendar.get(Calendar.WEEK_OF_MONTH);
		else if(key.equals(PART_WEEK_OF_YEAR))
			ivalue = m_Calendar.get(Calendar.WEEK_OF_YEAR);
						
		// A key that matches no branch, such as "Colour", comes back as Integer 0 rather than
		// null.
		return new Integer(ivalue);
	}
}
