/*
 * One class's header entry: name, id, attributes, body size and offset.
 */
package com.evrevia.commons;

public class MClassDeclaration {
	public MConstantDefinition m_FullClassName;
	public int m_ClassID;
	int m_ClassAttributes;
	int m_ClassDefinitionSize;
	int m_ClassReadPos;
}
