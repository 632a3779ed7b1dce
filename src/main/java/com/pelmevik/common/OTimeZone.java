/*
 * Maps short zone labels to ICU time zones and converts between epoch seconds, held in an int, and
 * calendar fields in that zone. getInstance builds one shared OTimeZone per label on first use
 * from the parallel TZLIST and TZLABELS arrays. Each instance owns one Calendar and remembers the
 * last epoch second it was set to, so reading several fields of one timestamp in a row sets the
 * calendar only once. Every method is synchronized because that calendar is shared mutable state.
 */
package com.pelmevik.common;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;

import java.util.Date;
import java.util.Hashtable;

public class OTimeZone
{
	/**
	 * Labels used as lookup keys by getInstance; the TZ_ constants below give the zone ID for each
	 * label.
	 */
	public static final String GMT = "GMT"; // GMT
	public static final String EST = "EST"; // Eastern Standard Time
	public static final String CST = "CST"; // Central Standard Time
	public static final String EET = "EET"; // Eastern European Time
	public static final String CET = "CET"; // Central European Time
	public static final String CAT = "CAT"; // Central African Time
	
	public static final String ARABIA = "ARABIA";
	public static final String ARGENTINA = "ARGENTINA";
	public static final String BERMUDA = "BERMUDA";
	public static final String CHICAGO = "CHICAGO";
	public static final String SYDNEY = "SYDNEY";
	public static final String BRAZIL = "BRAZIL";
	public static final String CHINA = "CHINA";
	public static final String CHILE = "CHILE";
	public static final String HONGKONG = "HONGKONG";
	public static final String ISRAEL = "ISRAEL";
	public static final String LONDON = "LONDON";
	public static final String MALAYSIA = "MALAYSIA";
	public static final String MOSCOW = "MOSCOW";
	public static final String NEWYORK = "NEWYORK";
	public static final String NEWZEALAND = "NEWZEALAND";
	public static final String INDIA = "INDIA";
	public static final String JAPAN = "JAPAN";
	public static final String KOREA = "KOREA";
	public static final String PHILIPPINES = "PHILIPPINES";
	public static final String SINGAPORE = "SINGAPORE";
	public static final String TAIPEI = "TAIPEI";
	public static final String TORONTO = "TORONTO";
	public static final String VENEZUELA = "VENEZUELA";
	
	public static final String TZ_GMT = "GMT";
	public static final String TZ_EST = "EST";
	public static final String TZ_CST = "CST";
	public static final String TZ_EET = "EET";
	public static final String TZ_CET = "CET";
	public static final String TZ_CAT = "CAT";
	
	public static final String TZ_ARABIA = "Asia/Riyadh";
	public static final String TZ_ARGENTINA = "America/Buenos_Aires"; 
	public static final String TZ_BERMUDA = "Atlantic/Bermuda";
	public static final String TZ_CHICAGO = "America/Chicago";
	public static final String TZ_SYDNEY = "Australia/Sydney";
	public static final String TZ_BRAZIL = "Brazil/East"; 
	public static final String TZ_CHINA = "Asia/Shanghai"; 
	public static final String TZ_CHILE = "Chile/Continental"; 
	public static final String TZ_HONGKONG = "Asia/Hong_Kong"; 
	public static final String TZ_ISRAEL = "Israel"; 
	public static final String TZ_LONDON = "Europe/London"; 
	public static final String TZ_MALAYSIA = "Asia/Kuala_Lumpur"; 
	public static final String TZ_MOSCOW = "Europe/Moscow"; 
	public static final String TZ_NEWYORK = "America/New_York"; 
	public static final String TZ_NEWZEALAND = "Pacific/Auckland"; 
	public static final String TZ_INDIA = "Asia/Kolkata"; 
	public static final String TZ_JAPAN = "Asia/Tokyo"; 
	public static final String TZ_KOREA = "Asia/Seoul"; 
	public static final String TZ_PHILIPPINES = "Asia/Manila"; 
	public static final String TZ_SINGAPORE = "Asia/Singapore"; 
	public static final String TZ_TAIPEI = "Asia/Taipei"; 
	public static final String TZ_TORONTO = "America/Toronto";
	public static final String TZ_VENEZUELA = "America/Caracas";
	
	/**
	 * Zone IDs passed to ICU TimeZone.getTimeZone. Index i must match index i of TZLABELS, so add
	 * or remove entries in both arrays at the same position.
	 */
	public final static String[] TZLIST = 
	{
		TZ_GMT,
		TZ_EST,
		TZ_CST,
		TZ_EET,
		TZ_CET,
		TZ_CAT,
		
		TZ_ARABIA,
		TZ_ARGENTINA,
		TZ_BERMUDA,
		TZ_CHICAGO,
		TZ_SYDNEY,
		TZ_BRAZIL,		
		TZ_CHINA,		
		TZ_CHILE,
		TZ_HONGKONG,
		TZ_ISRAEL,
		TZ_LONDON,
		TZ_MALAYSIA,
		TZ_MOSCOW,
		TZ_NEWYORK,
		TZ_NEWZEALAND,
		TZ_INDIA,
		TZ_JAPAN,
		TZ_KOREA,
		TZ_PHILIPPINES,
		TZ_SINGAPORE,
		TZ_TAIPEI,
		TZ_TORONTO,
		TZ_VENEZUELA,
	};
	
	public final static String[] TZLABELS = 
	{
		GMT,
		EST,
		CST,
		EET,
		CET,
		CAT,
		
		ARABIA,
		ARGENTINA,
		BERMUDA,
		CHICAGO,
		SYDNEY,
		BRAZIL,
		CHINA,
		CHILE,
		HONGKONG,
		ISRAEL,
		LONDON,
		MALAYSIA,
		MOSCOW,
		NEWYORK,
		NEWZEALAND,
		INDIA,
		JAPAN,
		KOREA,
		PHILIPPINES,
		SINGAPORE,
		TAIPEI,
		TORONTO,
		VENEZUELA,
	};
	
	/**
	 * Label-to-instance map, built once on the first getInstance call.
	 */
	static Hashtable<String,OTimeZone> m_TimeZones;
	
	/**
	 * Returns null for any label not in TZLABELS. String keys are case-sensitive, so "london"
	 * misses while "LONDON" finds the Europe/London zone.
	 */
	public static synchronized OTimeZone getInstance(String tzlabel)
	{
		if (m_TimeZones==null)
		{
			m_TimeZones = new Hashtable<String,OTimeZone>();
			for (int i=0; i <TZLIST.length; i++)
			{
				TimeZone timezone = TimeZone.getTimeZone(TZLIST[i]);
				OTimeZone otimezone = new OTimeZone(TZLABELS[i],timezone);
				m_TimeZones.put(TZLABELS[i], otimezone);
			}
		}

		return m_TimeZones.get(tzlabel);
	}
		
	String m_ID;
	TimeZone m_TimeZone;
	Calendar m_Calendar;
	
	/**
	 * Epoch second the calendar currently holds; the getters compare against it to avoid resetting
	 * the calendar.
	 */
	int m_LastEpochTime;
	
	OTimeZone(String id, TimeZone tz)
	{
		m_ID = id;
		m_TimeZone = tz;
		m_Calendar = Calendar.getInstance(m_TimeZone);
		// keep the calendar in step with the initial cached epoch time of 0
		m_Calendar.setTimeInMillis(0L);
	}

	synchronized public String getTimeZoneID()
	{
		return m_ID;
	}
	
	/**
	 * Like the other field getters, this reloads the calendar only when the epoch second differs
	 * from the cached one. Multiplying by 1000L does the arithmetic in long, so a value near the
	 * int maximum does not wrap before it becomes milliseconds.
	 */
	synchronized public int getYear(int epochtime)
	{
		if (epochtime != m_LastEpochTime)
		{
			m_Calendar.setTimeInMillis(epochtime * 1000L);
			m_LastEpochTime = epochtime;
		}
		
		return m_Calendar.get(Calendar.YEAR);
	}
	
	synchronized public int getMonth(int epochtime)
	{
		if (epochtime != m_LastEpochTime)
		{
			m_Calendar.setTimeInMillis(epochtime * 1000L);
			m_LastEpochTime = epochtime;
		}
		
		// Calendar months count from 0, so one is added to give 1 to 12; getEpochTime subtracts it
		// again.
		return m_Calendar.get(Calendar.MONTH)+1;
	}
	
	synchronized public int getDay(int epochtime)
	{
		if (epochtime != m_LastEpochTime)
		{
			m_Calendar.setTimeInMillis(epochtime * 1000L);
			m_LastEpochTime = epochtime;
		}
		
		return m_Calendar.get(Calendar.DATE);
	}
	
	synchronized public int getHour(int epochtime)
	{
		if (epochtime != m_LastEpochTime)
		{
			m_Calendar.setTimeInMillis(epochtime * 1000L);
			m_LastEpochTime = epochtime;
		}
		
		// HOUR_OF_DAY gives 0 to 23, not the 12-hour HOUR field.
		return m_Calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	synchronized public int getMinute(int epochtime)
	{
		if (epochtime != m_LastEpochTime)
		{
			m_Calendar.setTimeInMillis(epochtime * 1000L);
			m_LastEpochTime = epochtime;
		}
		
		return m_Calendar.get(Calendar.MINUTE);
	}
	
	synchronized public int getSecond(int epochtime)
	{
		if (epochtime != m_LastEpochTime)
		{
			m_Calendar.setTimeInMillis(epochtime * 1000L);
			m_LastEpochTime = epochtime;
		}
		
		// Example in GMT: epoch second 90 becomes 90000 ms, which gives minute 1 and second 30.
		return m_Calendar.get(Calendar.SECOND);
	}
	
	synchronized public int getDayOfWeek(int epochtime)
	{
		if (epochtime != m_LastEpochTime)
		{
			m_Calendar.setTimeInMillis(epochtime * 1000L);
			m_LastEpochTime = epochtime;
		}
		
		// Returns the Calendar DAY_OF_WEEK constant, 1 for Sunday through 7 for Saturday.
		return m_Calendar.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Fields not set here keep the calendar's previous values. Because every earlier set went
	 * through whole seconds, milliseconds stay 0 and the division by 1000 is exact.
	 */
	synchronized public int getEpochTime(int year, int month, int day, int hour, int minute, int second)
	{
		m_Calendar.set(Calendar.YEAR,year);
		m_Calendar.set(Calendar.MONTH,month-1);
		m_Calendar.set(Calendar.DATE,day);
		m_Calendar.set(Calendar.HOUR_OF_DAY,hour);
		m_Calendar.set(Calendar.MINUTE,minute);
		m_Calendar.set(Calendar.SECOND,second);
		
		// the calendar now holds this time, so keep the cache consistent
		int epochtime = (int)(m_Calendar.getTimeInMillis() /1000);
		m_LastEpochTime = epochtime;
		return epochtime;
	}
	
	synchronized public Date getDate(int epochtime)
	{
		if (epochtime != m_LastEpochTime)
		{
			m_Calendar.setTimeInMillis(epochtime * 1000L);
			m_LastEpochTime = epochtime;
		}
		
		return m_Calendar.getTime();
	}
}
