package com.syrarel.webhost;

import static org.junit.jupiter.api.Assertions.*;

import com.welrovex.tests.RunMain;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OToolPageTest
{
	static String get(String url) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setReadTimeout(10000);
		InputStream is = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return c.getResponseCode() + " " + (is == null ? "" : new String(is.readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void startedToolThreadReportsDoneAtItsLinkAndView(@TempDir Path dir) throws Exception
	{
		Files.createDirectories(dir.resolve("deploy/config"));
		Files.writeString(dir.resolve("deploy/config/bravevia.xml"),
				"<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\"" + dir.resolve("bdb") + "/\"/></bdb></bravevia>");
		Process portal = RunMain.start(dir.toFile(), List.of(), List.of(), "com.welrovex.portalxp.OPortalXP",
				"-welrovex", dir.resolve("sys").toString(), "-lanvitec", "deploy/");
		try {
			Pattern listening = Pattern.compile("Listening at (\\d+)");
			String[] port = new String[1];
			assertTrue(RunMain.await(20000, () -> {
				try {
					// the application services are up once the domain step has been passed
					String out = Files.readString(dir.resolve("out.txt"));
					Matcher m = listening.matcher(out);
					return out.contains("No domain defined") && m.find() && (port[0] = m.group(1)) != null;
				} catch (Exception e) {
					return false;
				}
			}));
			String base = "http://127.0.0.1:" + port[0];
			String page = base + "/~0.0.0/webhost/com.syrarel.webhost.OToolPage";
			String start = get(page + "?op=start&class=com.syrarel.webhost.OToolThread");
			Matcher id = Pattern.compile("ToolThreadID=(\\d+)").matcher(start);
			Matcher link = Pattern.compile("href='([^']+)'").matcher(start);
			assertTrue(id.find() && link.find(), start + Files.readString(dir.resolve("out.txt")));
			assertTrue(RunMain.await(5000, () -> Files.exists(dir.resolve("sys/rsrc/com/syrarel/webhost/OToolThread_" + id.group(1) + ".html"))));
			assertEquals("200 <b>Done!</b>", get(base + link.group(1)));
			assertEquals("200 <b>Done!</b>", get(page + "?op=view&tid=" + id.group(1)));
			assertEquals(404, Integer.parseInt(get(page + "?op=view&tid=12").substring(0, 3)));
			assertFalse(get(page + "?op=start&class=java.lang.Thread").contains("ToolThreadID"));
			get(base + "/~0.0.0/webhost/com.welrovex.portalxp.OShell?op=shutdown");
		} finally {
			RunMain.stop(portal);
		}
	}
}
