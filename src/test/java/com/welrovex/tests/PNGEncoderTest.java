package com.welrovex.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PNGEncoderTest
{
	@Test
	public void encodesTheScriptIntoAPngThatDecodesBack(@TempDir Path dir) throws Exception
	{
		Path js = Files.createDirectories(dir.resolve("c:/openspotxp/rsrc/com/welrovex/workspace")).resolve("OWorkSpace.js");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 60; i++) text.append("var x").append(i).append(" = '~';\n");
		Files.writeString(js, text);
		Files.createDirectories(dir.resolve("c:/temp"));
		String out = RunMain.run(dir.toFile(), "com.welrovex.tests.PNGEncoder");
		assertTrue(out.contains("New textlen = " + text.length()) && !out.contains("ERROR"), out);
		BufferedImage img = ImageIO.read(dir.resolve("c:/temp/OButtons.js.png").toFile());
		assertEquals(text.length(), img.getRGB(0, 0));
		assertEquals('~', img.getRGB(1 + text.indexOf("~"), 0));
	}
}
