/*
 * Handles DateTime values: wrap turns a DateTime into ODateDataParts, unwrap builds a DateTime
 * back from parts, and applyLogicalOperator compares two DateTime values by their instants.
 */
package com.welrovex.datatype;

import com.welrovex.system.DateTime;

import java.util.Calendar;
import java.util.Date;

public class ODateTimeType extends ODataType
{
	public ODateTimeType(String typename)
	{
		super(typename);
	}

	// These methods must be implemented for comparison 
	
	public boolean applyLogicalOperator(int operator, Object left_operand, Object right_operand)
	{
		// Both operands must be DateTime; any other object throws ClassCastException here.
		DateTime left_dt = (DateTime)left_operand;
		DateTime right_dt = (DateTime)right_operand;

		// Date.compareTo orders by milliseconds, so two values one millisecond apart are not EQ
		// and count as LT one way and GT the other.
		Date left = left_dt.getDate();
		Date right = right_dt.getDate();

		// Operator codes: 1001 equal, 1002 not equal, 1003 less, 1004 greater,
		// 1005 less or equal, 1006 greater or equal
		switch(operator)
		{
			case EQ:
				return (left.compareTo(right) == 0);
			case NEQ:
				return (left.compareTo(right) != 0);
			case LT:
				return (left.compareTo(right) < 0);
			case GT:
				return (left.compareTo(right) > 0);
			case LTEQ:
				return (left.compareTo(right) <= 0);
			case GTEQ:
				return (left.compareTo(right) >= 0);
		}
		
		// Any operator code outside the six cases gives false.
		return false;
	}

	// These methods must be implemented for format specific processing
	
	public Object unwrap(ODataParts parts) throws Exception
	{
		// Parts that hold a DateTime are returned as they are; the field path below runs only when
		// that part is null.
		DateTime dt = (DateTime)parts.getPart("DateTime");
		if(dt != null)
			return dt;
		
		// Starts from the current time in the default zone, so absent fields keep current values:
		// parts giving only Hour 9 and Minute 30 yield today at 09:30, with the current second and
		// millisecond.
		Calendar cal = Calendar.getInstance();
		
		Integer ivalue = (Integer)parts.getPart(ODateDataParts.PART_YEAR);
		if(ivalue != null)
			cal.set(Calendar.YEAR, ivalue.intValue());

		ivalue = (Integer)parts.getPart(ODateDataParts.PART_MONTH);
		if(ivalue != null)
			cal.set(Calendar.MONTH, ivalue.intValue());

		ivalue = (Integer)parts.getPart(ODateDataParts.PART_DAY_OF_MONTH);
		if(ivalue != null)
			cal.set(Calendar.DAY_OF_MONTH, ivalue.intValue());

		ivalue = (Integer)parts.getPart(ODateDataParts.PART_HOUR);
		if(ivalue != null)
			cal.set(Calendar.HOUR_OF_DAY, ivalue.intValue());

		ivalue = (Integer)parts.getPart(ODateDataParts.PART_MINUTE);
		if(ivalue != null)
			cal.set(Calendar.MINUTE, ivalue.intValue());		
		
		ivalue = (Integer)parts.getPart(ODateDataParts.PART_SECOND);
		if(ivalue != null)
			cal.set(Calendar.SECOND, ivalue.intValue());

		ivalue = (Integer)parts.getPart(ODateDataParts.PART_TIMEZONE);
		if(ivalue != null)
			cal.set(Calendar.ZONE_OFFSET, ivalue.intValue());
		
		return new DateTime(cal.getTime());
	}

	// These methods must be implemented for format specific processing

	public ODataParts wrap(Object instance) throws Exception
	{			
		ODateDataParts dateparts = new ODateDataParts();

		dateparts.m_DateTime = (DateTime)instance;		
 
		dateparts.m_Calendar = Calendar.getInstance();
		// Only the instant is copied, so the parts' fields are read in the default time zone
		// whatever zone m_cal uses; the DateTime itself is kept by reference.
		dateparts.m_Calendar.setTimeInMillis(dateparts.m_DateTime.m_cal.getTimeInMillis());
		return dateparts;
	}
}
