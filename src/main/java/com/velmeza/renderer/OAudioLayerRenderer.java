/*
 * Renderer bound to an audio layer; its init and renderFrame both return without drawing anything.
 */
package com.velmeza.renderer;

import com.velmeza.model.OAudioLayer;

import java.awt.Graphics2D;

public class OAudioLayerRenderer implements ILayerRenderer {

	OAudioLayer m_Layer;
	public OAudioLayerRenderer(OAudioLayer layer) {
		m_Layer = layer;
	}

	public void init() throws Exception {
	}

	public void renderFrame(int frameindex, Graphics2D g) throws Exception {
	}

}
