package com.velmeza;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mains read fixed Windows file names, which on Linux are single names in the working folder,
 * so each main runs in its own process inside the test folder.
 */
public class VelmezaMainsTest
{
	@TempDir
	Path m_Dir;

	private String runMain(String mainclass, String... props) throws Exception
	{
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true"));
		cmd.addAll(Arrays.asList(props));
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), mainclass));
		File log = m_Dir.resolve("run.log").toFile();
		Process p = new ProcessBuilder(cmd).directory(m_Dir.toFile()).redirectErrorStream(true).redirectOutput(log).start();
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly();
		return Files.readString(log.toPath());
	}

	@Test
	public void programWritesLinkedPagesAndTools() throws Exception
	{
		Files.writeString(m_Dir.resolve("C:\\Users\\demo_user\\Desktop\\WorshipSongs\\program.xml"),
			"<Program name='p' finalCutFolderPath='out'><Item type='textbanner' fontSize='40' textColor='red'>Welcome</Item>"
			+ "<Item type='image' sourcePath='a.png'/><Item type='video' sourcePath='b.mp4'/></Program>");
		String log = runMain("com.velmeza.renderer.OProgramRenderer");
		assertTrue(log.contains("DONE"), log);
		Path out = m_Dir.resolve("out");
		String first = Files.readString(out.resolve("screen0.html"));
		assertTrue(first.contains("g_NextPageURL = \"screen1.html\""));
		assertTrue(first.contains("font-size:40pt;color:red;"));
		assertFalse(first.contains("prevPage()"));
		assertTrue(Files.readString(out.resolve("screen1.html")).contains("g_PrevPageURL = \"screen0.html\""));
		String last = Files.readString(out.resolve("screen2.html"));
		assertTrue(last.contains("src=\"b.mp4\"") && !last.contains("nextPage()"));
		String tools = Files.readString(out.resolve("tools.js"));
		assertTrue(tools.contains("function onBodyLoad()") && tools.contains("function nextPage()") && tools.contains("function prevPage()"));
	}

	@Test
	public void aLayerOfAnotherTypeIsSkippedAndTheLyricsAreDrawn() throws Exception
	{
		Files.writeString(m_Dir.resolve("lyrics.txt"), "M1:B2;M1:B4;First\n");
		Files.writeString(m_Dir.resolve("D:\\localmedia\\dvpad\\sample\\group\\WorshipJune3\\ShowMeYourGloryProject.xml"),
			"<Project name='p' frameRate='2' finalCutFolderPath='frames/'>"
			+ "<Layer type='image' zIndex='0' opacity='100' startTime='00:00' endTime='00:02' sourcePath='a.png'/>"
			+ "<Layer type='textseq' zIndex='1' opacity='100' startTime='00:00' endTime='00:02' sourcePath='lyrics.txt'"
			+ " totalMeasures='1' tempo='120' beats='2'/></Project>");
		String log = runMain("com.velmeza.renderer.OProjectRenderer");
		assertTrue(log.contains("DONE"), log);
		assertTrue(hasPixel(ImageIO.read(m_Dir.resolve("frames/scene0.png").toFile()), 0xffffffff));
	}

	@Test
	public void projectDrawsVideoFramesAndLyrics() throws Exception
	{
		Process ff = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=red:s=64x48:d=2", "-r", "10", "clip.mp4")
			.directory(m_Dir.toFile()).inheritIO().start();
		assertEquals(0, ff.waitFor());
		Files.writeString(m_Dir.resolve("lyrics.txt"), "M1:B2;M1:B4;First\nM2:B1;M2:B4;Second\n");
		Files.writeString(m_Dir.resolve("D:\\localmedia\\dvpad\\sample\\group\\WorshipJune3\\ShowMeYourGloryProject.xml"),
			"<Project name='p' frameRate='2' finalCutFolderPath='frames/'>"
			+ "<Layer type='video' zIndex='0' opacity='100' startTime='00:00' endTime='00:02' sourcePath='clip.mp4'/>"
			+ "<Layer type='textseq' zIndex='1' opacity='100' startTime='00:00' endTime='00:02' sourcePath='lyrics.txt'"
			+ " totalMeasures='2' tempo='120' beats='2'/></Project>");
		String log = runMain("com.velmeza.renderer.OProjectRenderer", "-Dvelmeza.ffmpeg=ffmpeg");
		assertTrue(log.contains("DONE"), log);
		for (int i = 0; i < 4; i++)
		{
			BufferedImage frame = ImageIO.read(m_Dir.resolve("frames/scene" + i + ".png").toFile());
			assertEquals(1920, frame.getWidth());
			assertEquals(0xff800000, frame.getRGB(10, 40) & 0xff808080, "video pixel in frame " + i);
			assertEquals(0, frame.getRGB(1000, 1000) >>> 24, "transparent outside the layers");
		}
		// the first lyric line is drawn in white from x=100 near the top
		assertTrue(hasPixel(ImageIO.read(m_Dir.resolve("frames/scene0.png").toFile()), 0xffffffff));
	}

	@Test
	public void twoVideoLayersEachDrawTheirOwnFrames() throws Exception
	{
		for (String c : new String[] {"red:s=64x48", "blue:s=32x24"})
			assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=" + c + ":d=2", "-r", "10", c.substring(0, c.indexOf(':')) + ".mp4")
				.directory(m_Dir.toFile()).inheritIO().start().waitFor());
		Files.writeString(m_Dir.resolve("D:\\localmedia\\dvpad\\sample\\group\\WorshipJune3\\ShowMeYourGloryProject.xml"),
			"<Project name='p' frameRate='2' finalCutFolderPath='frames/'>"
			+ "<Layer type='video' zIndex='0' opacity='100' startTime='00:00' endTime='00:02' sourcePath='red.mp4'/>"
			+ "<Layer type='video' zIndex='1' opacity='100' startTime='00:00' endTime='00:02' sourcePath='blue.mp4'/></Project>");
		String log = runMain("com.velmeza.renderer.OProjectRenderer", "-Dvelmeza.ffmpeg=ffmpeg");
		assertTrue(log.contains("DONE"), log);
		BufferedImage frame = ImageIO.read(m_Dir.resolve("frames/scene0.png").toFile());
		assertEquals(0xff000080, frame.getRGB(10, 10) & 0xff808080);
		assertEquals(0xff800000, frame.getRGB(50, 40) & 0xff808080);
	}

	@Test
	public void captionIsDrawnOnTheImage() throws Exception
	{
		BufferedImage in = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 600; x++)
				in.setRGB(x, y, 0x0000ff);
		String dir = "C:\\sampleuser\\localdocument\\sampleproject\\mbb\\WorshipJune3\\video\\";
		ImageIO.write(in, "png", m_Dir.resolve(dir + "image001.png").toFile());
		runMain("com.velmeza.tools.OMusicVideoProcessor");
		BufferedImage out = ImageIO.read(m_Dir.resolve(dir + "dimage002.png").toFile());
		assertEquals(0xff0000ff, out.getRGB(5, 5));
		assertTrue(hasPixel(out, 0xffffffff));
		assertTrue(hasPixel(out, 0xff000000));
	}

	private static boolean hasPixel(BufferedImage image, int argb)
	{
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getRGB(x, y) == argb)
					return true;
		return false;
	}
}
