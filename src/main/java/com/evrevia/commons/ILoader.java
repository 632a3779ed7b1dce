package com.evrevia.commons;

/*
	Byte code application loader interface.
*/
public interface ILoader {
	/**
	 * Implementations supply resource bytes by path and make access checks per class.
	 */
	byte[]			loadResource(String resource_path);
	boolean			checkAccess(String class_name, String[] privileges);
}
