/*
 * Source label of a catch; the loop transformer adds an edge from it.
 */
package com.lantero.nimble;

public class OFrom extends OExp {

	public int m_Label;

	@Override
	public OExp cloneExp() {
		OFrom from = new OFrom();
		from.m_Label = m_Label;
		return from;
	}

}
