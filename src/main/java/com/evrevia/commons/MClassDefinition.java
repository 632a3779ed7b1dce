/*
 * Class body adding implementation tables and method definitions to an interface definition.
 */
package com.evrevia.commons;

public class MClassDefinition extends MInterfaceDefinition {
	public MMethodImplementation[] m_AllMethodImplementations;
	public MInterfaceImplementation[] m_AllInterfaceImplmentations;
	public MMethodDefinition[] m_MethodDefinitions;
}
