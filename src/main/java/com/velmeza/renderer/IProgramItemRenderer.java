/*
 * Writes the output for one program item, given its position in the program.
 */
package com.velmeza.renderer;

public interface IProgramItemRenderer {

	void renderItem(int index) throws Exception;
}
