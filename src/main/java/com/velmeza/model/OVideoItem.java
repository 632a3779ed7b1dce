/*
 * Program item for a video page, with no fields beyond the base item.
 */
package com.velmeza.model;

public class OVideoItem extends OProgramItem {

	public OVideoItem(OProgram program) {
		super(program);
	}

}
