/*
 * Holds a duration as separate year, month, day, hour and minute counts, float seconds, and a kind
 * code that limits which of these apply. An instance is built empty, copied from another with a
 * new kind, or parsed from a string that starts with 'P'. The kind must be set before parsing,
 * because parse rejects designators the kind excludes. toString writes the fields back in the same
 * designator format, leaving out the year-month or day-time part according to the kind.
 */
package com.welrovex.system;

import java.text.ParseException;

public class Duration {
	//public Type
	public static final int XTYPE_DURATION = 0;
	/**
	 * Kind codes form the contiguous range 0 to 2 that setXType checks against.
	 */
	public static final int XTYPE_DAYTIMEDURATION = 1;
	public static final int XTYPE_YEARMONTHDURATION = 2;

	private int m_years = 0;
	private int m_months = 0;
	private int m_days = 0;
	private int m_hours = 0;
	private int m_minutes = 0;
	private float m_seconds = 0.0f;
	private int m_xtype = XTYPE_DURATION;

	public Duration() {
	}

	/**
	 * All fields are copied before the kind is checked, so an invalid kind throws only after the
	 * copying.
	 */
	public Duration(Duration copysrc, int xtype) throws IllegalArgumentException {
		m_years = copysrc.getYears();
		m_months = copysrc.getMonths();
		m_days = copysrc.getDays();
		m_hours = copysrc.getHours();
		m_minutes = copysrc.getMinutes();
		m_seconds = copysrc.getSeconds();
		setXType(xtype);
	}

	public Duration(String duration_string, int xtype) throws ParseException, IllegalArgumentException {
		// The kind is set first because parse reads m_xtype to decide which designators are
		// allowed.
		setXType(xtype);
		if(!parse(duration_string))
			throw new ParseException("Unable to parse invalid duration '" + duration_string + "'", 0);
	}

	public void setXType(int xtype) throws IllegalArgumentException {
		if (xtype < XTYPE_DURATION || xtype > XTYPE_YEARMONTHDURATION)
			throw new IllegalArgumentException("Unknown XType");

		m_xtype = xtype;
	}
    
	public int getXType() {
		return m_xtype;
	}
    
	public int getYears(){
		return m_years;
	}
	   
	public int getMonths(){
		return m_months;
	}
	      
	public int getDays(){
		return m_days;
	}
	      
	public int getHours(){
		return m_hours;
	}
	      
	public int getMinutes(){
		return m_minutes;
	}	

	public float getSeconds(){
		return m_seconds;
	}
      
	@Override
	public String toString(){
		// For example, 1 year and 2 months of kind 0 gives "P1Y2M0DT0H0M0.0S".
		StringBuffer sb = new StringBuffer("P");
		if (m_xtype != XTYPE_DAYTIMEDURATION) 
			sb.append(m_years+"Y" + m_months + "M");
      
		if (m_xtype !=  XTYPE_YEARMONTHDURATION)
			sb.append(m_days+"DT" + m_hours + "H" + m_minutes + "M" + m_seconds + "S");

	return sb.toString();
	}

	/**
	 * After the 'P', digits and dots collect in a buffer, and each letter turns the buffer into
	 * the field it names. Fields are written only once the whole string passes, so a false result
	 * leaves the object unchanged.
	 */
	private boolean parse(String strDuration){
		if(strDuration == null || strDuration.charAt(0) != 'P' || strDuration.length() < 3)
			return false;

		int years = 0;
		int months = 0;
		int days = 0;
		int hours = 0;
		int minutes = 0;
		float seconds = 0.0f;
		int num = 0;
		float fnum = 0.0f;
		boolean inTimePart = false;
		boolean timeComponent = false;

		StringBuffer sbNumber = new StringBuffer();

		for(int index = 1; index < strDuration.length(); index++){
			char ch = strDuration.charAt(index);

			if((ch >= '0' && ch <= '9') || ch == '.'){
				sbNumber.append(ch);
				continue;
			}
			
			// Every designator except 'T' must follow a number.
			if (sbNumber.length() == 0 && ch != 'T') 
					return false;
			
			try {
				// Only 'S' takes a fractional value, so "1.5Y" fails in Integer.parseInt and
				// returns false.
				num = ch != 'T' && ch != 'S' ? Integer.parseInt(sbNumber.toString()) : -1;
				fnum = ch == 'S' ? Float.parseFloat(sbNumber.toString()) : 0.0f;
			} catch(Exception e) {
				return false;
			}
	   
			switch (ch) { 
				case 'Y':  
					if (m_xtype == XTYPE_DAYTIMEDURATION) 
						return false;
					years = num;
					sbNumber = new StringBuffer();
					break;
				case 'M':  
					// 'M' means months before the 'T' and minutes after it, so "P1M" sets months
					// and "PT1M" sets minutes.
					if(!inTimePart) {
						if (m_xtype == XTYPE_DAYTIMEDURATION) 
							return false;
						months = num;
						sbNumber = new StringBuffer();
					} else {
						if(m_xtype == XTYPE_YEARMONTHDURATION) 
							return false;
						minutes = num;
						sbNumber =  new StringBuffer();
						timeComponent = true;
					}
					break;
				case 'D':  
					if(m_xtype == XTYPE_YEARMONTHDURATION) 
						return false;
					days  =  num;
					sbNumber = new StringBuffer();
					break;
				case 'T': //start of the time part
					if(m_xtype == XTYPE_YEARMONTHDURATION) 
						return false;		  
					inTimePart = true;
					break;
				case 'H':  
					if(m_xtype == XTYPE_YEARMONTHDURATION) 
						return false;
					hours = num;
					timeComponent = true;
					sbNumber = new StringBuffer();
					break;
				case 'S':  
					if(m_xtype == XTYPE_YEARMONTHDURATION) 
						return false;
				seconds = fnum;
				timeComponent = true;
				sbNumber = new StringBuffer();
					break; 
				}
		}
		
		// A day-time duration needs at least one of H, M after T, or S.
		if (m_xtype == XTYPE_DAYTIMEDURATION && timeComponent == false) return false;

		m_years = years;
		m_months = months;
		m_days = days;
		m_hours = hours;
		m_minutes = minutes;
		m_seconds = seconds;
		return true;
	}
}
