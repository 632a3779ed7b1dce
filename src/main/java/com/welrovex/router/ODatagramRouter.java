/*
 * Receives raw peer datagrams and hands each to the application context chosen by its header. The
 * first byte gives the app id; when that id is not a multiple of 16, the next four bytes give a
 * session id, and otherwise the session is 0.
 */
package com.welrovex.router;

import com.welrovex.client.OTypeCoder;
import com.welrovex.p2p.IDatagramListener;
import com.welrovex.p2p.OPeerSession;
import com.welrovex.portalxp.OPortalXP;

public class ODatagramRouter implements IDatagramListener {

	@Override
	public void onPacketData(OPeerSession session, byte[] data, int offset, int len) {
		// Rejects empty or out-of-bounds slices before the header is read.
		if (len < 1 || offset < 0 || offset + len > data.length) {
			return;
		}
		int appid = data[offset];
		int sessionid = 0;
		if (appid % 16 != 0) {
			if (len < 5) {
				return;
			}
			sessionid = OTypeCoder.toInt(data, offset + 1);
		}

		OAppPeerContext context = OPortalXP.getInstance().getAppContextManager().
			getPeerContext(appid, sessionid);
			
		try {
			if (context != null) {
				context.routePacketData(session.m_Spot, data, offset, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
