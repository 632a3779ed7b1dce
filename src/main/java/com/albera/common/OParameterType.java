/*
 * Holds the allowed values of one parameter, either as double or int ranges stored as flat
 * lower/upper pairs or as a list of enum codes, and both tests values and generates random ones
 * against them. A value passes when it fits any one pair, and every value passes when no ranges
 * are set. Random draws pick a pair uniformly, then a value inside it, using a static Random that
 * only the public generators create, so the private helpers need one of those to have run first.
 * The infinity flags are shared, so whichever of setDoubleRanges and setIntRanges ran last sets
 * them for both.
 */
package com.albera.common;

import java.util.Random;

public class OParameterType {

	public static final int TYPE_DOUBLE = 0;
	public static final int TYPE_INT = 1;
	public static final int TYPE_ENUM = 2;

	/**
	 * Codes held in the comparison arrays: LT makes both bounds of a pair strict, EQ requires
	 * equality with the bound, LTE makes both inclusive, and any other code fails that bound.
	 */
	public int LT = 1;
	public int EQ = 2;
	public int LTE = 3;

	int m_Type;
	
	/**
	 * Both range arrays need an even length: entries 2k and 2k+1 are the lower and upper bound of
	 * pair k, and an odd length throws when a loop reads i + 1.
	 */
	double[] m_DoubleRanges;
	int[] m_IntRanges;
	int[] m_EnumValues;

	/**
	 * NegativeInf drops the lower bound of the first pair, PositiveInf the upper bound of the last
	 * pair.
	 */
	boolean m_NegativeInf;
	boolean m_PositiveInf;
	
	// Null or
	// array of comparisons
	int[] m_DoubleComparisons;
	int[] m_IntComparisons;
	
	public void setType( int type )
	{
		m_Type = type;
	}
	
	public int getType()
	{
		return m_Type;
	}
	
	public void setDoubleRanges( double[] ranges, boolean negative_inf, boolean positive_inf )
	{
		m_DoubleRanges = ranges;
		m_NegativeInf = negative_inf;
		m_PositiveInf =positive_inf;
	}
	
	public void setIntRanges( int[] ranges, boolean negative_inf, boolean positive_inf )
	{
		m_IntRanges = ranges;
		m_NegativeInf = negative_inf;
		m_PositiveInf = positive_inf;
	}
	
	public void setEnumValues( int[] enum_values )
	{
		m_EnumValues = enum_values;
	}
	
	public void setDoubleComparisons( int[] comparisons )
	{
		m_DoubleComparisons = comparisons;
	}
	
	public void setIntComparisons( int[] comparisons )
	{
		m_IntComparisons = comparisons;
	}
	
	/**
	 * Without comparisons each pair is half-open, so ranges {0,1,5,10} accept 7 through the second
	 * pair but reject 1, which misses [0,1) and is below 5.
	 */
	public boolean isValidDoubleValue( double d )
	{
		if (m_DoubleRanges == null) return true;
		
		for (int i = 0; i < m_DoubleRanges.length; i += 2)
		{
			double lowerbound = m_DoubleRanges[i];
			double upperbound = m_DoubleRanges[i + 1];
			
			boolean lowerbound_test = false;
			boolean upperbound_test = false;
			
			if (m_NegativeInf && i == 0)
			{
				lowerbound_test = true;
			}
			else if (m_DoubleComparisons == null)
			{
				if (lowerbound <= d) lowerbound_test = true;
			}
			else if (m_DoubleComparisons[i] == LT && lowerbound < d)
			{
				lowerbound_test = true;
			}
			else if (m_DoubleComparisons[i] == EQ && lowerbound == d)
			{
				lowerbound_test = true;
			}
			else if (m_DoubleComparisons[i] == LTE && lowerbound <= d)
			{
				lowerbound_test = true;
			}

			if (m_PositiveInf && i == m_DoubleRanges.length - 2)
			{
				upperbound_test = true;
			}
			else if (m_DoubleComparisons == null)
			{
				if (d < upperbound) upperbound_test = true;
			}
			else if (m_DoubleComparisons[i] == LT && d < upperbound)
			{
				upperbound_test = true;
			}
			else if (m_DoubleComparisons[i] == EQ && d == upperbound)
			{
				upperbound_test = true;
			}
			else if (m_DoubleComparisons[i] == LTE && d <= upperbound)
			{
				upperbound_test = true;
			}
			
			if (lowerbound_test && upperbound_test)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isValidIntValue( int v )
	{
		if (m_IntRanges == null) return true;
		
		for (int i = 0; i < m_IntRanges.length; i += 2)
		{
			int lowerbound = m_IntRanges[i];
			int upperbound = m_IntRanges[i + 1];
			
			boolean lowerbound_test = false;
			boolean upperbound_test = false;
			
			if (m_NegativeInf && i == 0)
			{
				lowerbound_test = true;
			}
			else if (m_IntComparisons == null)
			{
				if (lowerbound <= v) lowerbound_test = true;
			}
			else if (m_IntComparisons[i] == LT && lowerbound < v)
			{
				lowerbound_test = true;
			}
			else if (m_IntComparisons[i] == EQ && lowerbound == v)
			{
				lowerbound_test = true;
			}
			else if (m_IntComparisons[i] == LTE && lowerbound <= v)
			{
				lowerbound_test = true;
			}

			if (m_PositiveInf && i == m_IntRanges.length - 2)
			{
				upperbound_test = true;
			}
			else if (m_IntComparisons == null)
			{
				if (v < upperbound) upperbound_test = true;
			}
			else if (m_IntComparisons[i] == LT && v < upperbound)
			{
				upperbound_test = true;
			}
			else if (m_IntComparisons[i] == EQ && v == upperbound)
			{
				upperbound_test = true;
			}
			else if (m_IntComparisons[i] == LTE && v <= upperbound)
			{
				upperbound_test = true;
			}
			
			if (lowerbound_test && upperbound_test)
			{
				return true;
			}
		}
		
		return false;		
	}
	
	/**
	 * m_EnumValues must have been set, since a null array throws here.
	 */
	public boolean isValidEnumValue( int e )
	{
		for (int i = 0; i < m_EnumValues.length; i ++)
		{
			if (e == m_EnumValues[i]) return true;
		}
		
		return false;
	}
	
	static Random g_Random;
	
	public double generateValidRandomDouble()
	{
		if (g_Random == null) g_Random = new Random();  // Could be problem accessing static
		
		if (m_DoubleRanges == null)
		{
			// With no ranges the value is a fraction scaled by 10^i, with i from 0 to 19, so it
			// lies in [0, 10^19).
			int i = g_Random.nextInt(20);
			
			return g_Random.nextDouble() * Math.pow(10, i);
		}
		
		int rangeid = g_Random.nextInt(m_DoubleRanges.length / 2);
		
		return generateRandomFromDoubleRange(rangeid);
	}
	
	private double generateRandomFromDoubleRange( int rangeid )
	{
		// Open lower end: a random magnitude is taken off the first pair's upper bound, and when
		// pair 0 is also the last pair this branch wins over the PositiveInf one.
		if (rangeid == 0 && m_NegativeInf)
		{
			double t;
			do
			{
				int i = g_Random.nextInt(20);
				t = m_DoubleRanges[1] - g_Random.nextDouble() * Math.pow(10, i);
			}
			while (t > m_DoubleRanges[1]);
			
			return t;
		}
		
		if (rangeid == m_DoubleRanges.length / 2 - 1 && m_PositiveInf)
		{
			double t;
			do
			{
				int i = g_Random.nextInt(20);
				t = m_DoubleRanges[m_DoubleRanges.length - 2] + g_Random.nextDouble() * Math.pow(10, i);
			}
			while (t < m_DoubleRanges[m_DoubleRanges.length - 2]);
			return t;
		}
		
		return generateRandom(m_DoubleRanges[rangeid * 2], m_DoubleRanges[(rangeid * 2) + 1]);
	}
	
	public int generateValidRandomInt()
	{
		if (g_Random == null) g_Random = new Random();  // Could be problem accessing static
		
		if (m_IntRanges == null)
		{
			int i = g_Random.nextInt(20);
			
			// The cast to int saturates, so for large i the result is often Integer.MAX_VALUE.
			return (int)(Math.random() * Math.pow(10, i));
		}
		
		int rangeid = g_Random.nextInt(m_IntRanges.length / 2);
	
		return generateRandomFromIntRange(rangeid);
	}
	
	private int generateRandomFromIntRange( int rangeid )
	{
		if (rangeid == 0 && m_NegativeInf)
		{
			int t;
			do
			{
				int i = g_Random.nextInt(20);
				
				// The subtraction can overflow: with an upper bound of -10 and a magnitude of
				// Integer.MAX_VALUE, t wraps to 2147483639, which lies above the bound, so the
				// loop draws again.
				t = m_IntRanges[1] - (int)(Math.random() * Math.pow(10, i));
			}
			while (t > m_IntRanges[1]);
			return t;
		}
		
		if (rangeid == m_IntRanges.length / 2 - 1 && m_PositiveInf)
		{
			int t;
			do
			{
				int i = g_Random.nextInt(20);
				t = m_IntRanges[m_IntRanges.length - 2] + (int)(Math.random() * Math.pow(10, i));
			}
			while (t < m_IntRanges[m_IntRanges.length - 2]);
			return t;
		}
		
		// The floor of a value in [lower, upper) yields lower up to upper - 1, for example 3, 4 or
		// 5 for the pair {3, 6}.
		return (int)Math.floor(generateRandom(m_IntRanges[rangeid * 2], m_IntRanges[(rangeid * 2) + 1]));
	}
	
	private double generateRandom( double lower, double upper )
	{
		double range = upper - lower;
		double r = lower + g_Random.nextDouble() * range;
		return r;
	}
	
	public int generateValidRandomEnum()
	{
		if (g_Random == null) g_Random = new Random();  // Could be problem accessing static
		
		// Returns a position in m_EnumValues, from 0 to length - 1, not one of its stored codes;
		// an empty array makes nextInt throw.
		return g_Random.nextInt(m_EnumValues.length);
	}
}
