/*
 * Tree node for a Java syntax tree from Eclipse JDT. Each node keeps the ASTNode it wraps, an
 * integer kind code from the constants here, and its child contexts. The codes are grouped by
 * hundreds: 1 to 3 for the unit, package and imports, 1xx for body declarations, 2xx for
 * statements, 3xx for expressions and type-related nodes, and 4xx for comments, annotations and
 * Javadoc elements. Children are kept in insertion order in a list that is created on the first
 * add.
 */
package com.zenralor.model;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ASTNode;

public class OContext {
	/**
	 * These codes do not follow ASTNode.getNodeType() numbering, so setting m_Type from a JDT node
	 * needs an explicit mapping.
	 */
	public static final int COMPILATION_UNIT = 1;
	public static final int IMPORT_DECLARATION = 2;
	public static final int PACKAGE_DECLARATION = 3;
	
	//Body Declarations 
	public static final int TYPE_DECLARATION = 101;
	public static final int ENUM_DECLARATION = 102;
	public static final int METHOD_DECLARATION = 103;
	public static final int FIELD_DECLARATION = 104;
	public static final int INITIALIZER = 105;
	public static final int ENUM_CONSTANT_DECLARATION = 106;
	public static final int ANNOTATION_TYPE_DECLARATION = 107;
	public static final int ANNOTATION_TYPE_MEMBER_DECLARATION = 108;
	public static final int ANONYMOUS_CLASS_DECLARATION = 109;
	public static final int SINGLE_VARIABLE_DECLARATION = 110;

	// Statements 
	public static final int ASSERT_STATEMENT = 201;
	public static final int BLOCK = 202;
	public static final int BREAK_STATEMENT = 203;
	public static final int CONSTRUCTOR_INVOCATION = 204;
	public static final int CONTINUE_STATEMENT = 205;
	public static final int DO_STATEMENT = 206;
	public static final int EMPTY_STATEMENT = 207;
	public static final int EXPRESSION_STATEMENT = 208;
	public static final int FOR_STATEMENT = 209;
	public static final int IF_STATEMENT = 210;
	public static final int LABELED_STATEMENT = 211;
	public static final int RETURN_STATEMENT = 212;
	public static final int SUPER_CONSTRUCTOR_INVOCATION = 213;
	public static final int SWITCH_CASE = 214;
	public static final int SWITCH_STATEMENT = 215;
	public static final int SYNCHRONIZED_STATEMENT = 216;
	public static final int THROW_STATEMENT = 217;
	public static final int TRY_STATEMENT = 218;
	public static final int TYPE_DECLARATION_STATEMENT = 219;
	public static final int VARIABLE_DECLARATION_STATEMENT = 220;
	public static final int WHILE_STATEMENT = 221;
	public static final int ENHANCED_FOR_STATEMENT = 222;
	public static final int CATCH_CLAUSE = 223;
	
	// Expressions
	public static final int QUALIFIED_NAME = 301;
	public static final int SIMPLE_NAME = 302;
	public static final int NULL_LITERAL = 303;
	public static final int BOOLEAN_LITERAL = 304;
	public static final int CHARACTER_LITERAL = 305;
	public static final int STRING_LITERAL = 306;
	public static final int TYPE_LITERAL = 307;
	public static final int THIS_EXPRESSION = 308;
	public static final int SUPER_FIELD_ACCESS = 309;
	public static final int SUPER_METHOD_INVOCATION = 310;
	public static final int FIELD_ACCESS = 311;
	public static final int ASSIGNMENT = 312;
	public static final int PARENTHESIZED_EXPRESSION = 313;
	public static final int CLASS_INSTANCE_CREATION = 314;
	public static final int ARRAY_ACCESS = 315;
	public static final int ARRAY_CREATION = 316;
	public static final int ARRAY_INITIALIZER = 317;
	public static final int METHOD_INVOCATION = 318;
	public static final int INFIX_EXPRESSION = 319;
	public static final int POSTFIX_EXPRESSION = 320;
	public static final int PREFIX_EXPRESSION = 321;
	public static final int CONDITIONAL_EXPRESSION = 322;
	public static final int INSTANCEOF_EXPRESSION = 323;
	public static final int CAST_EXPRESSION = 324;
	public static final int VARIABLE_DECLARATION_EXPRESSION = 325;
	public static final int NUMBER_LITERAL = 326; 
	
	// Miscellaneous
	public static final int ARRAY_TYPE = 327;
	/**
	 * The miscellaneous codes continue the 3xx run from 327, so a range test on 301 to 399 cannot
	 * tell expressions from types.
	 */
	public static final int MEMBER_REF = 328;
	public static final int MEMBER_VALUE_PAIR = 329;
	public static final int METHOD_REF = 330;
	public static final int METHOD_REF_PARAMETER = 331;
	public static final int MODIFIER = 332;
	public static final int PARAMETERIZED_TYPE = 333;
	public static final int PRIMITIVE_TYPE = 334;
	public static final int QUALIFIED_TYPE = 335;
	public static final int SIMPLE_TYPE = 336;
	public static final int TYPE_PARAMETER = 337;
	public static final int VARIABLE_DECLARATION_FRAGMENT = 338;
	public static final int WILDCARD_TYPE = 339;

	// Comments
	public static final int BLOCK_COMMENT = 401;
	/**
	 * Comments, annotations and Javadoc share the 4xx range, numbered 401 to 407 in sequence.
	 */
	public static final int LINE_COMMENT = 402;

	// Annotations
	public static final int MARKER_ANNOTATION = 403;
	public static final int NORMAL_ANNOTATION = 404;
	public static final int SINGLE_MEMBER_ANNOTATION = 405;

	// Javadoc
	public static final int TAG_ELEMENT = 406;
	public static final int TEXT_ELEMENT = 407;
		
	public ASTNode m_Node;
	/**
	 * The constructor does not set this, so it stays 0, which matches no code here, until a caller
	 * assigns it.
	 */
	public int m_Type;
	
	/**
	 * Null until the first addChildContext, so a leaf has null rather than an empty list, and
	 * readers must check for null.
	 */
	public ArrayList<OContext> m_Children;
	
	/**
	 * node is stored as given, with no null check.
	 */
	public OContext(ASTNode node){
		m_Node = node;
	}
	
	/**
	 * Duplicates are allowed, and insertion order is kept.
	 */
	public void addChildContext(OContext child_context){
		if (m_Children == null){
			m_Children = new ArrayList<OContext>();
		}
		m_Children.add(child_context);
	}
	
	/**
	 * Does nothing here; a subclass can override it.
	 */
	public void onEndConstruction(){}
}
