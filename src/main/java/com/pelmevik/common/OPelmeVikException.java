/*
 * Checked exception that carries a numeric error code beside its message. The code constants run
 * from 1001 to 1007, and each one has an SZ_ string with the same suffix that can be passed as the
 * matching message.
 */
package com.pelmevik.common;

public class OPelmeVikException extends Exception
{
	public static final int TASK_LABEL_ALREADY_EXISTED = 1001; 
	public static final int TASK_TYPE_UNKNOWN = 1002; 
	public static final int TASK_DOES_NOT_EXIST = 1003; 
	public static final int TASK_IS_NOT_RUNNING = 1004; 
	public static final int TASK_IS_NOT_PAUSED = 1005;
	public static final int SERVICE_UNKNOWN = 1006; 	
	public static final int ZONE_INCORRECT = 1007;
	
	public static final String SZ_TASK_LABEL_ALREADY_EXISTED = "Task label already existed."; 
	public static final String SZ_TASK_TYPE_UNKNOWN = "Task type unknown."; 
	public static final String SZ_TASK_DOES_NOT_EXIST = "Task does not exist."; 
	public static final String SZ_TASK_IS_NOT_RUNNING = "Task is not running."; 
	public static final String SZ_TASK_IS_NOT_PAUSED = "Task is not paused.";
	public static final String SZ_SERVICE_UNKNOWN = "Service unknown."; 	
	public static final String SZ_ZONE_INCORRECT = "Zone incorrect."; 	
	
	/**
	 * Code given to the constructor; the message goes to the Exception superclass instead.
	 */
	int m_ExceptionID;
	
	public OPelmeVikException(int exceptionid, String message)
	{
		super(message);
		m_ExceptionID = exceptionid;
	}	
}
