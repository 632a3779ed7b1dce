/*
 * Program item for an image page; it adds nothing to the base item's XML fields.
 */
package com.velmeza.model;

public class OImageItem extends OProgramItem {

	public OImageItem(OProgram program) {
		super(program);
	}

}
