/*
 * Integer codes for twelve currencies, each built from the same high part, 0xFF0000, plus a
 * distinct low number from 1 to 12.
 */
package com.pelmevik.common;

public class OCurrency
{
	/**
	 * The values are distinct within this set, so a code identifies exactly one currency here.
	 */
	public static final int USD = 0xFF0001;
	public static final int EUR = 0xFF0002;
	public static final int AUD = 0xFF0003;
	public static final int INR = 0xFF0004;
	public static final int HKD = 0xFF0005;
	public static final int GBP = 0xFF0006;
	public static final int NZD = 0xFF0007;
	public static final int SGD = 0xFF0008;
	public static final int CAD = 0xFF0009;
	public static final int JPY = 0xFF000A;
	public static final int KRW = 0xFF000B;
	public static final int CNY = 0xFF000C;
}
