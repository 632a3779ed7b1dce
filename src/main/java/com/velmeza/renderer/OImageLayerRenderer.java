/*
 * Layer renderer with no state, whose init and renderFrame do nothing.
 */
package com.velmeza.renderer;

import java.awt.Graphics2D;

public class OImageLayerRenderer implements ILayerRenderer {

	public OImageLayerRenderer() {
		super();
	}

	public void init() throws Exception {
	}

	public void renderFrame(int frameindex, Graphics2D g) throws Exception {
	}

}
