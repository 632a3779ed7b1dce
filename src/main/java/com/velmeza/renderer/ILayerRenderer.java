/*
 * Per-layer drawer: init prepares it, then renderFrame draws frame frameindex onto the given
 * graphics.
 */
package com.velmeza.renderer;

import java.awt.Graphics2D;

public interface ILayerRenderer {

	void init() throws Exception;
	
	void renderFrame(int frameindex, Graphics2D g) throws Exception;
	
}
