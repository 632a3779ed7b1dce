/*
 * Serves a remote desktop view for each spot argument. A /camera.html request builds a model,
 * stores it in the shared g_Models table, writes back the port of a new listening socket and
 * starts the model receiving on it. Later /desktop.html, /cell and /deskdiff requests find that
 * model by spot and have it write the page, one cell image or the changes since a version.
 */
package com.welrovex.desktop;

import com.welrovex.client.OTypeCoder;
import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.Hashtable;

public class ODesktopPage extends OPage
{
	/**
	 * Shared by every page instance and keyed by spot; a later /camera.html for the same spot
	 * replaces the entry.
	 */
	public static Hashtable g_Models;

	public ODesktopPage() throws Exception
	{
		if (g_Models == null)
			g_Models = new Hashtable();

	}
	@Override
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception 
	{
		Hashtable args = broker.getRequestArgs();
		String path = adr.m_Path;
		if (path.equals("/camera.html"))
		{
			String spot = (String)args.get("spot");
			ODesktopPageModel model = new ODesktopPageModel();
			model.setSpot(spot);
			String szwidth = (String)args.get("width");
			String szheight = (String)args.get("height");
			int width = Integer.parseInt(szwidth);
			int height = Integer.parseInt(szheight);
			model.setSize(width, height);

			g_Models.put(spot, model);
			// Port 0 lets the system pick a free port, which the caller learns only from the four
			// bytes written next.
			ServerSocket socket = new ServerSocket(0);
			int port = socket.getLocalPort();
			byte[] bport = new byte[4];
			OTypeCoder.toBytes(port, bport, 0);
			reply.write(bport);
			reply.flush();

			model.startSession(socket);
			
			return 200;
		}
		else
		{
			String spot = (String)args.get("spot");
			if (spot == null && !path.equals("/camera.html"))
				return 500;	
			ODesktopPageModel model = (ODesktopPageModel)g_Models.get(spot);
			if (model == null && !path.equals("/camera.html"))
				return 500;
	
			if (path.equals("/desktop.html"))
				model.writeDesktopPage(reply);
			else if (path.startsWith("/cell"))
			{
				int col_delim = path.indexOf('_');
				int row_delim = path.indexOf('_',col_delim+1);
				// For /cell3_2_7.jpg the first underscore is at 6, giving col 3, and the next is
				// at 8, giving row 2; the version after it is ignored.
				int col = Integer.parseInt(path.substring(5, col_delim));
				int row = Integer.parseInt(path.substring(col_delim+1, row_delim));
				model.writeCell(col,row,reply);
			}
			else if (path.startsWith("/deskdiff"))
			{
				System.out.println("hit deskdiff");
				model.writeDeskDiff((String)args.get("version"), reply);
			}
			// A path that matches none of the branches still gets 200 with an empty body.
			return 200;
		}
	}	
}
