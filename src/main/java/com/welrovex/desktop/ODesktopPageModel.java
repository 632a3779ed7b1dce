/*
 * Holds one spot's desktop as a grid of 128x128 image cells and serves it to a browser. A
 * background thread reads length-prefixed frames from a single socket connection, and refreshDesk
 * stores the changed cells under the frame's version. The generated page polls /deskdiff every
 * second, and writeDeskDiff answers with script that swaps in only the cells newer than the page's
 * version. setSize must run before any other use, because it allocates the cell arrays.
 */
package com.welrovex.desktop;

import com.welrovex.client.OTypeCoder;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class ODesktopPageModel extends Thread
{
	public static final int BLOCKWIDTH = 128;
	public static final int BLOCKHEIGHT = 128;
	String m_Spot;
	int m_RowCount;
	int m_ColumnCount;
	/**
	 * Desk version at which each cell last changed, indexed col + row*m_ColumnCount like m_Cells.
	 */
	int[] m_CellVersions;
	Object[] m_Cells;
	int m_DeskVersion;
	ServerSocket m_ServerSocket;

	public ODesktopPageModel() throws Exception
	{
		// a connected agent must not keep a portal alive after its shutdown
		setDaemon(true);
	}
	public void setSpot(String spot)
	{
		m_Spot = spot;
	}
	public void setSize(int width, int height)
	{
		// Integer division drops partial cells: 1000x700 gives 7 columns and 5 rows, 35 cells
		// covering only 896x640 pixels.
		m_RowCount = height / BLOCKHEIGHT;
		m_ColumnCount = width / BLOCKWIDTH;
		m_Cells = new Object[m_RowCount*m_ColumnCount];
		m_CellVersions = new int[m_RowCount*m_ColumnCount];
	}
	public void writeDesktopPage(OutputStream reply) throws Exception
	{
		OutputStreamWriter writer = new OutputStreamWriter(reply);
		writer.write("<html>\n");
		writer.write("<script>\n");
		// g_LoadState 1 means a diff load is in flight, so onTimeout skips polling until the diff
		// page calls onDiffLoaded.
		writer.write("var g_LoadState=0;\n");
		writer.write("var g_LoadCount=0;\n");
		writer.write("var g_Version='0';\n");
		writer.write("function onDiffLoaded(){\n");
		writer.write("g_LoadState=0;\n");
		writer.write("}\n");
		writer.write("function setImage(col,row,url){\n");
		writer.write("var img = document.all('c' + col + 'r' + row);\n");
		writer.write("img.src = url;\n");
		writer.write("}\n");
		writer.write("function onTimeout(){\n");
		writer.write("if (g_LoadState==0)\n");
		writer.write("  onIdle()\n");
		writer.write("window.setTimeout('onTimeout();',1000);\n");
		writer.write("}\n");
		writer.write("function onIdle(){\n");
		writer.write("g_LoadState=1;\n");
		writer.write("g_LoadCount++;\n");
		// g_LoadCount makes each diff URL distinct; the page's deskdiff handler ignores the
		// number.
		writer.write("document.all('OLoader').src = 'deskdiff' + g_LoadCount + '.html?version=' + g_Version + '&spot=" + m_Spot + "';\n");
		writer.write("}\n");
		writer.write("</script>\n");
		writer.write("<body onload='onTimeout();'>");
		for (int row = 0; row < m_RowCount; row++)
		{
			for (int col = 0; col < m_ColumnCount; col++)
			{				
				writer.write("<img id='c" + col + "r" + row + "' style='position:absolute;left:" + (col*BLOCKWIDTH) + ";top:" + (row*BLOCKHEIGHT) + ";width:" + BLOCKWIDTH + ";height:" + BLOCKHEIGHT + "' src='cell" + col + "_" + row + "_" + m_DeskVersion + ".jpg?spot=" + m_Spot + "'/>");
			}
		}
		writer.write("<p><iframe style='position:absolute;left:0;top:1024;' width=100 height=100 id='OLoader'></iframe>");
		writer.write("</body></html>");
		writer.flush();	
	}
	public void writeCell(int col, int row, OutputStream reply) throws Exception
	{
		int index = col + row*m_ColumnCount;
		byte[] img = (byte[])m_Cells[index];
		// A cell not yet received writes nothing, giving an empty image body.
		if (img == null)
			return;
		reply.write(img,0,img.length);
	}
	/**
	 * Synchronized with refreshDesk so a diff never sees a half-applied frame.
	 */
	public synchronized void writeDeskDiff(String versions, OutputStream reply) throws Exception	
	{
		int since = Integer.parseInt(versions);
		OutputStreamWriter writer = new OutputStreamWriter(reply);
		writer.write("<html>\n");
		writer.write("<script>\n");
		writer.write("function onDeskDiffLoad(){\n");
		for (int row = 0; row < m_RowCount; row++)
		{
			for (int col = 0; col < m_ColumnCount; col++)
			{				
				int version = getCellVersion(col,row);
				// With since 4, a cell at version 5 is emitted and one at version 4 is skipped.
				if (version <= since)
					continue;
				// Putting the cell's version in the URL gives each new image a distinct address.
				String imgver = "cell" + col + "_" + row + "_" + version + ".jpg?spot=" + m_Spot;
				writer.write("window.parent.setImage(" + col + "," + row + ",'" + imgver + "');\n");
			}
		}
		writer.write("window.parent.onDiffLoaded();\n");
		writer.write("window.parent.g_Version = '" + m_DeskVersion + "';\n");

		writer.write("}\n");
		writer.write("</script>\n");
		writer.write("<body onload='onDeskDiffLoad()'>Hello</body>");
		writer.write("</html>");
		writer.flush();
	}
	private int getCellVersion(int col, int row) throws Exception
	{
		int index = col + row*m_ColumnCount;
		return m_CellVersions[index];
	}
	/**
	 * Frame layout is a 4-byte desk version, then records of a 4-byte cell index, a 4-byte length
	 * and that many image bytes; version 9 with one 2-byte cell at index 3 is 4+4+4+2 = 14 bytes.
	 */
	public synchronized void refreshDesk(byte[] content) throws Exception
	{
		m_DeskVersion = OTypeCoder.toInt(content,0);
		int readpos = 4;
		while (readpos < content.length)
		{
			int index = OTypeCoder.toInt(content,readpos);
			readpos += 4;
			int blen = OTypeCoder.toInt(content,readpos);
			readpos += 4;
			byte[] buf = new byte[blen];
			System.arraycopy(content,readpos,buf,0,blen);
			readpos += blen;
			m_Cells[index] = buf;
			m_CellVersions[index] = m_DeskVersion;
		}
	}
	public void startSession(ServerSocket socket)
	{
		m_ServerSocket = socket;
		// Thread.start may run only once, so each model takes one session.
		start();
	}
	@Override
	public void run()
	{
		try
		{
			// Only one connection is accepted; when it ends, the thread ends too.
			Socket socket = m_ServerSocket.accept();
			while (true)
			{
				int read;
				int len;
				int pos;
				
				InputStream istream = socket.getInputStream();
				byte[] blen = new byte[4];
				pos = 0;
				// read may return fewer bytes than asked, so it loops until the 4-byte prefix is
				// complete; end of stream ends the session.
				while (pos < 4)
				{
					read = istream.read(blen,pos, 4 - pos);
					if (read <= 0)
						throw new Exception();
					if (read > 0)
						pos += read;
				}
					
				len = OTypeCoder.toInt(blen,0);
					
				byte[] bytes = new byte[len];
				pos = 0;
				while (pos < len)
				{
					read = istream.read(bytes,pos, len - pos);
					if (read <= 0)
						throw new Exception();
					if (read > 0)
						pos += read;
				}
				refreshDesk(bytes);
				System.out.println("DESK REFRESHED " + bytes.length);
			}
		}
		catch (Exception e)
		{
			System.out.println("DISCONNECTED-----------------------------------------------");
			e.printStackTrace();
		}
	}
}
