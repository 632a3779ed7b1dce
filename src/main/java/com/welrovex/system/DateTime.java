/*
 * Holds a date and time in a Calendar plus an optional Duration offset that is treated as a
 * timezone. The component getters and getDate add the offset field by field, while compareTo looks
 * only at the raw instant. Text input is parsed by datetimeParse in one of three ISO-like shapes
 * chosen by the xtype, which must be set first. subtract builds a duration string from component
 * differences and parses it back through Duration.
 */
package com.welrovex.system;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateTime {

	//public Type
	public static final int XTYPE_DATE = 1;
	public static final int XTYPE_DATETIME = 2;
	public static final int XTYPE_TIME = 3;
	
	/**
	 * Starts at the current time in the default zone, so any field a constructor leaves unset
	 * keeps its current value.
	 */
	public Calendar m_cal = Calendar.getInstance();
   
	/**
	 * Null means no offset; getters then return the raw Calendar fields.
	 */
	private Duration m_duration = null;
	private int m_xtype;
	
	public DateTime(Date date) {
		m_cal.setTime(date);
		m_xtype = XTYPE_DATETIME;
	}
	
	/**
	 * Month goes straight into Calendar, so it is 0-based here, unlike parsed text where one is
	 * subtracted; milliseconds keep their creation-time value.
	 */
	public DateTime(int year, int month, int day, int hour, int min, int sec, int timezone) {
		m_cal.set(Calendar.YEAR, year);
		m_cal.set(Calendar.MONTH, month);
		m_cal.set(Calendar.DAY_OF_MONTH, day);
		m_cal.set(Calendar.HOUR_OF_DAY, hour);
		m_cal.set(Calendar.MINUTE, min);
		m_cal.set(Calendar.SECOND, sec);
		m_xtype = XTYPE_DATETIME;
	}
    
	public DateTime(String datetime_string, int xtype) throws ParseException, IllegalArgumentException {
		// The xtype must be set before parsing because datetimeParse accepts or rejects separators
		// according to it.
		setXType(xtype);
		if (!datetimeParse(datetime_string))
			throw new ParseException("Unable to parse invalid datetime " + datetime_string, 0); 
	}
	
	public DateTime(DateTime copysrc, int xtype) {
		setXType(xtype);
		m_cal.setTimeInMillis(copysrc.m_cal.getTimeInMillis());
		// The source's Duration is kept by reference, so both objects share one offset.
		adjustToTimezone(copysrc.getTimezone());
	}
    
	public DateTime(int xtype) {
		setXType(xtype);
	}
	
//The object's local timezone is included in this conversion       
	
	public Date getDate() {
		if (m_duration == null) return m_cal.getTime();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(m_cal.getTimeInMillis());
		// Each field is offset separately and the Calendar, lenient by default, normalises
		// overflow, e.g. minute 50 plus 25 becomes the next hour and 15; fractional seconds are
		// dropped by the int cast.
		cal.set(
			m_cal.get(Calendar.YEAR) + m_duration.getYears(), 
			m_cal.get(Calendar.MONTH) + m_duration.getMonths(),
			m_cal.get(Calendar.DAY_OF_MONTH) + m_duration.getDays(),
			m_cal.get(Calendar.HOUR_OF_DAY) + m_duration.getHours(),
			m_cal.get(Calendar.MINUTE) + m_duration.getMinutes(),
			m_cal.get(Calendar.SECOND) + (int)m_duration.getSeconds()
			);
		return cal.getTime();	
	}
    
	public void setXType(int xtype) throws IllegalArgumentException {
		// Only 1 to 3 are accepted.
		if (xtype < XTYPE_DATE || xtype > XTYPE_TIME)
			throw new IllegalArgumentException("Unknown XType");
		
		m_xtype = xtype;
	}
    
	public int getXType() {
		return m_xtype;
	}
    
   //Sets the timezone offset of this object
	public void adjustToTimezone(Duration duration) {
		m_duration = duration;
	}
    
	//Removes any timezone component
	public void removeTimezone() {
		m_duration = null;
	}
    
    //The following methods return components shifted by the timezone offset, if one is set
	public int getYear() {
		int year = m_cal.get(Calendar.YEAR);
		if (m_duration != null) year += m_duration.getYears();
		return year;
	}
	
	public int getMonth() {
		int month = m_cal.get(Calendar.MONTH);
		if (m_duration != null) month += m_duration.getMonths();
		return month;
	}
 	
	public int getDay() {
		int day = m_cal.get(Calendar.DAY_OF_MONTH);
		if (m_duration != null) day += m_duration.getDays();
		return day;
	}
	
	/**
	 * Results are not normalised, so hour 23 with an offset of 2 hours returns 25.
	 */
	public int getHours() {
		int hour = m_cal.get(Calendar.HOUR_OF_DAY);
		if (m_duration != null) hour += m_duration.getHours();
		return hour;
	}
	
	
	public int getMinutes() {
		int minute = m_cal.get(Calendar.MINUTE);
		if (m_duration != null) minute += m_duration.getMinutes();
		return minute;
	}

	public float getSeconds() {
		float second = m_cal.get(Calendar.SECOND);
		if (m_duration != null) second += m_duration.getSeconds();
		return second;
	}

	public Duration getTimezone() {
		return m_duration;
	}
    
	//Returns the component-wise difference between this object and the parameter
	public Duration subtract(DateTime dt) {
		// Components are subtracted without borrowing, so 10:05 minus 09:50 gives 1 hour and -15
		// minutes.
		int year = this.getYear() - dt.getYear();
		
		int month = this.getMonth() - dt.getMonth();
		
		int day = this.getDay() - dt.getDay();

		int hour = this.getHours() - dt.getHours();
		
		int minute = this.getMinutes() - dt.getMinutes();
		
		float second = this.getSeconds() - dt.getSeconds();

		String strYear = Integer.toString(year);
		String strMonth = Integer.toString(month);
		String strDay = Integer.toString(day);
		String strHour = Integer.toString(hour);
		String strMinute = Integer.toString(minute);
		String strSecond = Float.toString(second);
		// With the example above, the text is P0Y0M0DT1H-15M0.0S.
		StringBuffer sbDuration = new StringBuffer(
				"P"+strYear+"Y"+strMonth+"M"+strDay+"DT"+strHour+"H"+strMinute+"M"+strSecond+"S"
			);
				
		Duration d = null;
		try {
			// If Duration rejects the text, the stack trace is printed and null is returned.
			d = new Duration(sbDuration.toString(), Duration.XTYPE_DURATION);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	//Compares the underlying instants; the timezone offset is not taken into account
	public int compareTo(DateTime dt) {
		// Milliseconds since the epoch are compared, so equal instants with different offsets
		// compare as 0.
		if (m_cal.getTimeInMillis() < dt.m_cal.getTimeInMillis())
			return -1;

		if (m_cal.getTimeInMillis() > dt.m_cal.getTimeInMillis())
			return 1;

		return 0;
	}
      
   
	//yyyy-mm-ddThh:mm:ss.sss
	//yyyy-mm-dd
	//hh:mm:ss.sss
	private boolean datetimeParse(String strDT) {
		// Digits and dots collect into sbNumber, and each separator flushes the collected number:
		// '-' stores year then month, 'T' stores the day, and each ':' stores hours then minutes.
		// The trailing number becomes the day or the seconds; e.g. TIME text 10:30:15.5 gives 10,
		// 30 and 15.5.
		int num = 0;
		int[] ndate = {0,0,0};
		int[] ntime = {0,0};
		int idate = 0;
		int itime = 0;
		float second = 0.0f;
  	  
	
		StringBuffer sbNumber = new StringBuffer();
	
		for(int index = 0; index < strDT.length(); index++)
		{
			char ch = strDT.charAt(index);
			if((ch >= '0' && ch <= '9') || ch == '.')
			{
				sbNumber.append(ch);
				continue;
			}
		
			if(sbNumber.length() == 0)
				return false;
		
			try {
				// A dot in any number before a separator fails here, so only the trailing seconds
				// may carry a fraction.
				num = Integer.parseInt(sbNumber.toString());
			} catch(Exception e) {
				return false;
			}
		
			switch (ch) {  
				case '-':
					if (m_xtype == XTYPE_TIME) return false;
					// Only the year (4 digits) and month (2 digits) are length-checked.
					if ((idate == 0 && sbNumber.length() != 4) ||
						(idate == 1 && sbNumber.length() != 2))
						return false;
					ndate[idate++] = num;
					break;            
				case ':':
					if (m_xtype == XTYPE_DATE) return false;
					ntime[itime++] = num;
					break;
				case 'T':
					if (m_xtype != XTYPE_DATETIME) return false;
					// idate is not advanced because the day is the last date field.
					ndate[idate] = num;
					break;               
				default:
					return false;
			}
			sbNumber = new StringBuffer();   
		}
		//complete the part of date/time which is not suffixed by ':' or 'T'
		if (m_xtype == XTYPE_DATE)
		{
			try {
				// For a date, the unsuffixed trailing number is the day; an empty tail fails.
				ndate[2] = Integer.parseInt(sbNumber.toString());
			} catch (Exception e) {
				return false;
			}
		}
		else
		{
			try {
				// For time and datetime, the tail is the seconds and may be fractional.
				second = Float.parseFloat(sbNumber.toString());
			} catch (Exception e) {
				return false;
			}
		}
    
		//Important: clean up month number, since it starts from 1 in the parsed text but from 0 in Calendar
		m_cal.set(ndate[0], ndate[1]-1, ndate[2], ntime[0], ntime[1], (int)second);
		// Milliseconds are cleared, so the seconds fraction is lost entirely.
		m_cal.set(Calendar.MILLISECOND, 0);
		return true;
	}
}
