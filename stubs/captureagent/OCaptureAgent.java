/*
 * Stand-in for the desktop capture agent: the native program on the user's machine that sends its
 * screen to a portal's com.welrovex.desktop.ODesktopPage, which is not part of this project. This
 * plain program asks <page URL>/camera.html?spot=S&width=W&height=H for a port (4 bytes,
 * little-endian), connects to the page's host at that port and, every half second, takes the
 * screen through java.awt.Robot (it needs a display, e.g. Xvfb), cuts it into 128x128 cells, encodes
 * each as JPEG and sends one frame holding the cells whose bytes changed since the last frame:
 * int length, int desk version, then per cell int index (col + row*(W/128)), int JPEG length and
 * the JPEG, ints little-endian. It stops when the connection closes.
 *
 *   java -cp "target/classes:target/lib/*" captureagent.OCaptureAgent <page URL> <spot> <width> <height>
 * with a page URL such as http://127.0.0.1:<port>/~0.0.0/webhost/com.welrovex.desktop.ODesktopPage
 */
package captureagent;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class OCaptureAgent
{
	static final int CELL = 128;

	public static void main(String[] args) throws Exception
	{
		int width = Integer.parseInt(args[2]);
		int height = Integer.parseInt(args[3]);
		URL camera = new URL(args[0] + "/camera.html?spot=" + URLEncoder.encode(args[1], "UTF-8") + "&width=" + width + "&height=" + height);
		int port;
		try (InputStream in = camera.openStream())
		{
			port = ByteBuffer.wrap(in.readNBytes(4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
		}
		int cols = width / CELL;
		byte[][] sent = new byte[cols * (height / CELL)][];
		Robot robot = new Robot();
		try (Socket socket = new Socket(camera.getHost(), port))
		{
			System.out.println("Capture agent connected to " + camera.getHost() + ":" + port);
			OutputStream out = socket.getOutputStream();
			for (int version = 1; ; Thread.sleep(500))
			{
				BufferedImage screen = robot.createScreenCapture(new Rectangle(0, 0, cols * CELL, sent.length / cols * CELL));
				ByteArrayOutputStream cells = new ByteArrayOutputStream();
				for (int index = 0; index < sent.length; index++)
				{
					ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
					ImageIO.write(screen.getSubimage(index % cols * CELL, index / cols * CELL, CELL, CELL), "jpg", jpeg);
					if (Arrays.equals(jpeg.toByteArray(), sent[index]))
						continue;
					sent[index] = jpeg.toByteArray();
					cells.write(ints(index, sent[index].length));
					cells.write(sent[index]);
				}
				if (cells.size() == 0)
					continue;
				out.write(ints(4 + cells.size(), version));
				cells.writeTo(out);
				out.flush();
				System.out.println("Frame " + version++ + ": " + cells.size() + " bytes");
			}
		}
	}

	static byte[] ints(int a, int b)
	{
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(a).putInt(b).array();
	}
}
