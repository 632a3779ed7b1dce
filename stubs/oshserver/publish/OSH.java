/*
 * The one web app of the stand-in OSH app server (oshserver.OSHAppServer, which compiles it into
 * the jar it serves as app "publish"): the default-package class OSH that
 * com.welrovex.osh.OSHWebAppInstance loads from the jar and calls. Its state is the count of
 * invokes since its run; a snapshot is a PNG drawn from it (the count, one square per invoke, on a
 * background whose hue turns with the count); an invoke adds one.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class OSH
{
	int m_Invokes;

	public byte[] brun(byte[] content)
	{
		m_Invokes = 0;
		return new byte[0];
	}

	public byte[] bsnapshot(byte[] content) throws IOException
	{
		int count = m_Invokes;
		BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(count / 12f, 0.4f, 1f));
		g.fillRect(0, 0, 320, 120);
		g.setColor(Color.DARK_GRAY);
		g.drawString("publish: " + count + " invokes", 10, 20);
		for (int i = 0; i < count && i < 80; i++)
			g.fillRect(10 + i % 20 * 15, 35 + i / 20 * 20, 10, 10);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	public byte[] binvoke(byte[] content)
	{
		m_Invokes++;
		return new byte[0];
	}
}
