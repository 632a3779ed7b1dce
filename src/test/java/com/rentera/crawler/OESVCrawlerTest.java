package com.rentera.crawler;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.*;

import com.sun.net.httpserver.HttpServer;
import com.welrovex.tests.RunMain;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the crawler as its users do, under Xvfb, with its site's name pointed at a loopback server. */
public class OESVCrawlerTest
{
	/** Runs the main of the class named first, and cuts short each pause between pages. */
	public static class SkipPauses
	{
		public static void main(String[] args) throws Exception
		{
			Thread watcher = new Thread(() -> {
				for (;;) {
					Thread.getAllStackTraces().forEach((t, stack) -> {
						if (Stream.of(stack).anyMatch(f -> f.getMethodName().equals("sleep") && f.getClassName().equals(OCrawler.class.getName())))
							t.interrupt();
					});
					try { Thread.sleep(100); } catch (InterruptedException e) { return; }
				}
			});
			watcher.setDaemon(true);
			watcher.start();
			Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		}
	}

	static final String ADDRESS = "127.0.19.19";

	static String jarOf(Class<?> c) throws Exception
	{
		return Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
	}

	@Test
	public void crawlerSavesTheInterlinearPartOfEachChapterPage(@TempDir Path dir) throws Exception
	{
		assumeTrue(new File("/usr/bin/xvfb-run").canExecute(), "needs xvfb-run (Debian xvfb)");
		List<String> served = new CopyOnWriteArrayList<String>();
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
		} catch (IOException e) {
			assumeTrue(false, "port 80 is held: " + e);
			return;
		}
		server.createContext("/column/language-tools/", ex -> {
			String path = ex.getRequestURI().getRawPath();
			served.add(path);
			String page = path.endsWith("%201/") ? "one" : path.endsWith("%202/") ? "two" : null;
			byte[] body = (page == null ? "<html><body>none</body></html>"
					: "<html><body><div class='nav'>menu</div><div class='interlinear'><p>chapter " + page + "</p></div><div class='interlinear'><p>end of " + page + "</p></div></body></html>")
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(page == null ? 404 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		Files.writeString(dir.resolve("hosts"), ADDRESS + " www.esvbible.org\n");
		String fx = Stream.of(javafx.beans.Observable.class, javafx.application.Application.class, javafx.scene.control.Control.class,
				javafx.scene.media.Media.class, javafx.scene.web.WebView.class).map(c -> {
					try { return jarOf(c); } catch (Exception e) { throw new RuntimeException(e); }
				}).collect(Collectors.joining(File.pathSeparator));
		Process p = RunMain.start(dir.toFile(), List.of("/usr/bin/xvfb-run", "-a"),
				List.of("-Djdk.net.hosts.file=hosts", "--module-path", fx, "--add-modules", "javafx.web"),
				SkipPauses.class.getName(), "com.rentera.crawler.OESVCrawler");
		String prefix = "C:\\example\\twowaybible\\thirdparty\\esv\\greek-reverse-interlinear\\1KI_";
		Path second = dir.resolve(prefix + "2.html");
		try {
			RunMain.await(30000, () -> Files.exists(second) || !p.isAlive());
			Thread.sleep(500);
		} finally {
			RunMain.stop(p);
			server.stop(0);
		}
		String out = Files.readString(dir.resolve("out.txt"));
		assertEquals(List.of("/column/language-tools/1%20Kings%201/", "/column/language-tools/1%20Kings%202/"), served.subList(0, 2), out);
		String first = Files.readString(dir.resolve(prefix + "1.html"));
		assertTrue(first.contains("chapter one") && !first.contains("menu"), first);
		assertTrue(Files.readString(second).matches("(?s).*chapter two.*end of two.*"), out);
	}
}
