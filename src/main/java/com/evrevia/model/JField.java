/*
 * Holds a scanned field's name and its resolved type.
 */
package com.evrevia.model;

import com.evrevia.commons.MType;

public class JField {

	String			m_Name;
	MType			m_Type;

}
