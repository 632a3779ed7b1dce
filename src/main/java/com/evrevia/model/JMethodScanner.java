/*
 * Records one method's header in the scanning pass and drops its body events into an EmptyVisitor;
 * the owning JClassScanner later fills in the method key.
 */
package com.evrevia.model;

import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.commons.EmptyVisitor;

public class JMethodScanner extends MethodAdapter {

	JClassScanner	m_ClassScanner;
	
	int				m_Access;
	String 			m_Name;
	String 			m_Desc;
	String 			m_Signature;
	String[] 		m_Exceptions;

	/**
	 * Stays 0 until the owning scanner generates keys; a method with an ancestor's name and
	 * descriptor shares that ancestor's key.
	 */
	int				m_MethodKey;
	
	public JMethodScanner(
			JClassScanner class_scanner,
			int access, String name, String desc, String signature, String[] exceptions
	) {
		super(new EmptyVisitor());
		
		m_ClassScanner = class_scanner;
		m_Access = access;
		m_Name = name;
		m_Desc = desc;
		m_Signature = signature;
		m_Exceptions = exceptions;
	}

}
