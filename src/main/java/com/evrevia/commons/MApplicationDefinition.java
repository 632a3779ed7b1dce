/*
 * Parsed application: constant pool, resource and class declarations, and their bodies, indexed by
 * declaration slot.
 */
package com.evrevia.commons;

public class MApplicationDefinition {
	public MConstantDefinition[] m_ConstantDefinitions;
	public MResourceDeclaration[] m_ResourceDeclarations;
	public MClassDeclaration[] m_ClassDeclarations;

	public MResourceBinary[] m_ResourceBinaries;
	public MClassDefinition[] m_ClassDefinitions;
}
