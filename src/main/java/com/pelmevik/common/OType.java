package com.pelmevik.common;

/**
 * Integer codes for value types (1 to 3) and task kinds (101 to 104). The two ranges do not
 * overlap.
 */
public class OType
{
	final public static int INT=1;
	final public static int REAL=2;
	final public static int STRING=3;

	final public static int OBackTestTask=101;
	final public static int OLiveTestTask=102;
	final public static int OSimulationTask=103;
	final public static int OProductionTask=104;
}
