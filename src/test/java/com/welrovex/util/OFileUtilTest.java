package com.welrovex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OFileUtilTest
{
	@Test
	public void syncCopiesPdfsFromSubfoldersIntoOneFolderOnce(@TempDir Path dir) throws Exception
	{
		Path src = Files.createDirectories(dir.resolve("src/vol1"));
		Files.createDirectories(dir.resolve("src/vol2"));
		Files.writeString(src.resolve("one.pdf"), "1");
		Files.writeString(dir.resolve("src/vol2/two.PDF"), "2");
		Files.writeString(dir.resolve("src/vol2/note.txt"), "n");
		String target = Files.createDirectories(dir.resolve("target")) + "/";
		new OFileUtil().syncFolderHierachyToSingleFolder(dir.resolve("src") + "/", target);
		assertEquals("1", Files.readString(Path.of(target, "one.pdf")));
		assertEquals("2", Files.readString(Path.of(target, "two.PDF")));
		assertFalse(Files.exists(Path.of(target, "note.txt")));
		assertTrue(new OFileUtil().listFilesToCopy(dir.resolve("src") + "/", target).isEmpty());
	}

	@Test
	public void copyFileCreatesMissingFoldersAndSkipsAnUpToDateTarget(@TempDir Path dir) throws Exception
	{
		Path src = Files.writeString(dir.resolve("a.txt"), "new");
		String target = dir.resolve("x/y/a.txt").toString();
		OFileUtil.copyFile(src.toString(), target, true);
		assertEquals("new", Files.readString(Path.of(target)));
		Files.writeString(Path.of(target), "kept");
		Path.of(target).toFile().setLastModified(src.toFile().lastModified());
		OFileUtil.copyFile(src.toString(), target, true);
		assertEquals("kept", Files.readString(Path.of(target)));
	}

	@Test
	public void ocrScriptPassesANameWithSpacesAsOneArgument(@TempDir Path dir) throws Exception
	{
		Files.createDirectories(dir.resolve("src"));
		Files.createDirectories(dir.resolve("txt"));
		Files.writeString(dir.resolve("src/my book.pdf"), "1");
		Files.writeString(dir.resolve("runocr61.sh"), "echo \"$#:$1\" >> args.txt\n").toFile().setExecutable(true);
		new OFileUtil().generateOCRScripts(dir.resolve("src") + "/", dir.resolve("txt") + "/", dir + "/");
		assertEquals(0, new ProcessBuilder("bash", "ocrdriver61.sh").directory(dir.toFile()).start().waitFor());
		assertEquals("1:my book\n", Files.readString(dir.resolve("args.txt")));
	}
}
