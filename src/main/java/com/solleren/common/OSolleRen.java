package com.solleren.common;

/**
 * A tape that this SolleRen machine holds: the quote tape of a tradable, or a tape computed from
 * one, and the path of its file.
 */
public class OSolleRen {

	String m_Expression;
	String m_Path;

	public OSolleRen(String expression, String path) {
		m_Expression = expression;
		m_Path = path;
	}

	public String getExpression() {
		return m_Expression;
	}

	public String getPath() {
		return m_Path;
	}
}
