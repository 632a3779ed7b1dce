/*
 * Holds one Duration for ODurationType: getPart("Duration") returns it, and any other key, the
 * PART_ names included, gives null.
 */
package com.welrovex.datatype;

import com.welrovex.system.Duration;

public class ODurationDataParts extends ODataParts
{
	public static final String PART_YEAR = "Year";
	public static final String PART_MONTH = "Month";
	public static final String PART_DAY_OF_MONTH = "DayOfMonth";
	public static final String PART_HOUR = "Hour";
	public static final String PART_MINUTE = "Minute";
	public static final String PART_SECOND = "Second";

	Duration m_Duration;

	/**
	 * A null key throws NullPointerException.
	 */
	public Object getPart(Object key) throws Exception
	{
		if(key.equals("Duration"))
			return m_Duration;
		
		return null;
	}
}
