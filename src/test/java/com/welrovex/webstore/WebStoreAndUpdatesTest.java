package com.welrovex.webstore;

import static org.junit.jupiter.api.Assertions.*;

import com.welrovex.portalxp.OPortalXP;
import com.welrovex.storage.OBDBEnvironmentRegistry;
import com.welrovex.sync.OUpdateManager;
import com.welrovex.system.OMessageHandler;
import com.welrovex.system.OStorageEngineRegistry;
import com.welrovex.tests.Programs;

import com.welrovex.client.OTypeCoder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The web store and the update pages of a spot portal started through OPortalXP.main. */
public class WebStoreAndUpdatesTest
{
	@TempDir
	static Path g_Dir;
	static Thread g_Main;
	static String g_Host;

	@BeforeAll
	static void startPortal() throws Exception
	{
		Path deploy = g_Dir.resolve("deploy");
		Files.createDirectories(deploy.resolve("config"));
		Files.writeString(deploy.resolve("config/bravevia.xml"), "<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\""
				+ g_Dir.resolve("bdb") + "/\"/></bdb></bravevia>");
		String[] args = { "-welrovex", g_Dir.resolve("spot") + "/", "-lanvitec", deploy + "/", "-spotid", "t.spot" };
		// the portal and the storage it opens, not those another test left in this JVM
		Field instance = null;
		for (Class<?> c : new Class<?>[] { OBDBEnvironmentRegistry.class, OStorageEngineRegistry.class, OPortalXP.class }) {
			instance = c.getDeclaredField("g_Instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		g_Main = new Thread(() -> OPortalXP.main(args));
		g_Main.setDaemon(true);
		g_Main.start();
		long until = System.currentTimeMillis() + 20000;
		while ((instance.get(null) == null || OPortalXP.getInstance().getPortalPort() <= 0) && System.currentTimeMillis() < until)
			Thread.sleep(100);
		g_Host = "127.0.0.1:" + OPortalXP.getInstance().getPortalPort();
	}

	@AfterAll
	static void stopPortal() throws Exception
	{
		page("com.welrovex.portalxp.OShell?op=shutdown");
		g_Main.join(10000);
	}

	static String page(String page) throws Exception
	{
		return new String(new URL("http://" + g_Host + "/~0.0.0/webhost/" + page).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static String[] names(IItem[] items)
	{
		return Arrays.stream(items).map(IItem::getName).toArray(String[]::new);
	}

	@Test
	public void clientCreatesReadsListsMovesAndDeletesInAUserHome() throws Exception
	{
		OWebStorageClient client = new OWebStorageClient(g_Host);
		String home = "sam@mail.example";
		client.login(null, home, "t");
		client.newFolder(null, home, "/testfolder/");
		client.newDocument(null, home, "/testfolder/testdoc");
		client.saveDocumentAsText(null, home, "/testfolder/testdoc", "Hello Sam");
		assertEquals("Hello Sam", client.loadDocumentAsText(null, home, "/testfolder/testdoc"));
		assertArrayEquals(new String[] { "/testfolder/" }, names(client.loadCatalog(null, home, "/").listFolders(new String[0])));
		assertArrayEquals(new String[] { "testdoc" }, names(client.loadFolder(null, home, "/testfolder/").listDocuments(new String[0])));

		client.moveDocument(null, home, "/testfolder/testdoc", "/other/moved");
		assertEquals(0, client.loadFolder(null, home, "/testfolder/").listDocuments(new String[0]).length);
		assertEquals("Hello Sam", client.loadDocumentAsText(null, home, "/other/moved"));
		// the catalog is backed up and restored by the server its path names
		byte[] catalog = client.backupCatalog(null, home, "/");
		client.deleteDocument(null, home, "/other/moved");
		assertEquals(0, client.loadFolder(null, home, "/other/").listDocuments(new String[0]).length);
		assertFalse(client.hasDocument(null, home, "/other/moved"));
		client.restoreCatalog(null, home, "/", catalog);
		client.logout(null, home);
	}

	@Test
	public void documentKeywordsAreKept() throws Exception
	{
		OWebStorageClient client = new OWebStorageClient(g_Host);
		client.newDocument(null, "kw@mail.example", "/kw/doc");
		client.addDocumentKeywords(null, "kw@mail.example", "/kw/doc", new String[] { "red" });
		assertTrue(Arrays.asList(client.listDocumentKeywords(null, "kw@mail.example", "/kw/doc")).contains("red"));
	}

	@Test
	public void queryPadAnswersTheFolderAsJson() throws Exception
	{
		OWebStorageClient client = new OWebStorageClient(g_Host);
		client.newDocument(null, "pad@mail.example", "/pad/note.txt");
		client.newDocument(null, "pad@mail.example", "/pad/other.txt");
		String req = com.welrovex.xdde.OXDDEPage.stringToHex("op:queryFolder\nhome:pad@mail.example\npath:/pad/\nqid:null\nsize:1");
		String send = page("com.welrovex.webstore.OQueryPadXDDEPage?op=send&req=" + req + "&client=http://c/x");
		String reply = page("com.welrovex.webstore.OQueryPadXDDEPage?op=reply&tok=" + send.substring(send.indexOf('#') + 1, send.indexOf("';")));
		// the page escapes the JSON, whose values are escaped in turn
		String json = unescape(unescape(reply));
		// one page of the size asked for
		assertTrue(json.contains("'items':[{") && json.split("'Name':'").length == 2, json);
	}

	static String unescape(String s)
	{
		Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(s);
		StringBuffer b = new StringBuffer();
		while (m.find())
			m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		return m.appendTail(b).toString();
	}

	@Test
	public void movingAMissingDocumentAnswersTheExceptionStatus() throws Exception
	{
		OWebStorageClient client = new OWebStorageClient(g_Host);
		// the client throws only on a status other than OK
		assertThrows(Exception.class, () -> client.moveDocument(null, "sam@mail.example", "/none/missing", "/none/moved"));
	}

	static void waitForQueue(OUpdateManager manager) throws Exception
	{
		for (int i = 0; i < 100 && manager.isLoading(); i++)
			Thread.sleep(100);
		assertFalse(manager.isLoading());
	}

	@Test
	public void portalDistributesAPublicationItBuiltToAClientPortal() throws Exception
	{
		Path spot = g_Dir.resolve("spot");
		Files.createDirectories(spot.resolve("apps/p1"));
		Files.writeString(spot.resolve("apps/p1/hello.txt"), "hello");
		Files.writeString(spot.resolve("apps/p1/old.txt"), "old");
		// a diff takes a known file only when it is more than 100 s newer than in the previous version
		for (String f : new String[] { "hello.txt", "old.txt" })
			Files.setLastModifiedTime(spot.resolve("apps/p1/" + f), FileTime.fromMillis(System.currentTimeMillis() - 3600000));
		buildPackage(spot, "20260201000000");
		// the portal publishes to itself as distributor
		Files.createDirectories(spot.resolve("update/publications"));
		Files.writeString(spot.resolve("update/publications/opb_pub1.xml"), "<publication><name>pub1</name><distributors><distributor>"
				+ g_Host + "</distributor></distributors><pads><pad>p1</pad></pads></publication>");
		OUpdateManager portal = OPortalXP.getInstance().getUpdateManager();
		// the upload makes a diff of the package, whose files stay in the archives beside the package's archive
		portal.uploadPublication("pub1");
		assertArrayEquals(new String[] { "pub1" }, portal.listDistributedPublications());
		page("com.welrovex.sync.OUpdateManagerPage?op=generateDistributorCatalog");

		// the portal adds itself as distributor: the catalog it fetched is kept under the host's name, beside its own
		String catalog = "http://" + g_Host + "/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage?op=refreshDistributor";
		portal.addDistributor(catalog);
		waitForQueue(portal);
		String[] distributors = portal.listDistributors();
		Arrays.sort(distributors);
		assertArrayEquals(new String[] { "127.0.0.1", "t.spot" }, distributors);
		assertArrayEquals(new String[] { "pub1" }, portal.listDistributorPublications("127.0.0.1"));

		// a client portal downloads the publication's package from the distributor portal into its archives
		Programs programs = new Programs();
		try {
			Path deploy = Files.createDirectories(g_Dir.resolve("cdeploy/config"));
			Files.writeString(deploy.resolve("bravevia.xml"), "<bravevia><bdb><environment name=\"OBDBStorageEngine\" path=\"cbdb/\"/></bdb></bravevia>");
			String client = Programs.spotAddress(programs.start(g_Dir, OPortalXP.class.getName(), "-welrovex", "client", "-lanvitec", "cdeploy/", "-spotid", "c.spot"));
			assertEquals("OK", admin(client, "addDistributor", "distributor", catalog));
			for (int i = 0; i < 100 && !"false".equals(admin(client, "isLoading", "content", null)); i++)
				Thread.sleep(100);
			assertEquals("OK", admin(client, "downloadPublication", "publication", "pub1"));
			for (int i = 0; i < 100 && !"false".equals(admin(client, "isLoading", "content", null)); i++)
				Thread.sleep(100);
			assertArrayEquals(Files.readAllBytes(spot.resolve("update/archives/osi_p1_20260201000000.zip")),
					Files.readAllBytes(g_Dir.resolve("client/update/archives/osi_p1_20260201000000.zip")));
			install(programs, client);

			// the next version: a file changed, one deleted, one added
			Files.writeString(spot.resolve("apps/p1/hello.txt"), "hello again");
			Files.delete(spot.resolve("apps/p1/old.txt"));
			Files.writeString(spot.resolve("apps/p1/new.txt"), "new");
			buildPackage(spot, "20260202000000");
			client = Programs.spotAddress(programs.start(g_Dir, OPortalXP.class.getName(), "-welrovex", "client", "-lanvitec", "cdeploy/", "-spotid", "c.spot"));
			assertEquals("OK", admin(client, "downloadPublication", "publication", "pub1"));
			for (int i = 0; i < 100 && !"false".equals(admin(client, "isLoading", "content", null)); i++)
				Thread.sleep(100);
			// the diff: an int length and the zip of the changed and new files, an int length and the lists of deleted and modified files
			byte[] osd = Files.readAllBytes(g_Dir.resolve("client/update/archives/osd_p1_20260201000000_20260202000000.zip"));
			int zip = OTypeCoder.toInt(osd, 0);
			List<String> entries = new ArrayList<String>();
			ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(osd, 4, zip));
			for (ZipEntry e; (e = zin.getNextEntry()) != null;)
				entries.add(e.getName());
			Collections.sort(entries);
			assertEquals(Arrays.asList("apps/p1/hello.txt", "apps/p1/new.txt"), entries);
			DataInputStream dif = new DataInputStream(new ByteArrayInputStream(osd, 8 + zip, osd.length - 8 - zip));
			assertEquals(1, dif.readInt());
			assertEquals("apps/p1/old.txt", dif.readUTF());
			install(programs, client);
			Path installed = g_Dir.resolve("client/apps/p1");
			try (Stream<Path> files = Files.list(installed)) {
				assertEquals(Arrays.asList("hello.txt", "new.txt"), files.map(f -> f.getFileName().toString()).sorted().collect(Collectors.toList()));
			}
			assertEquals("hello again", Files.readString(installed.resolve("hello.txt")));
			assertEquals("new", Files.readString(installed.resolve("new.txt")));
		}
		finally {
			programs.stopAll();
		}
	}

	static void buildPackage(Path spot, String date) throws Exception
	{
		Files.createDirectories(spot.resolve("update/packages"));
		Files.writeString(spot.resolve("update/packages/opk_p1.xml"), "<package><name>p1</name><date>" + date + "</date>"
				+ "<includes><include>/apps/p1/</include></includes><excludes></excludes></package>");
		page("com.welrovex.sync.OUpdateManagerPage?op=buildPackage&name=p1");
		page("com.welrovex.sync.OUpdateManagerPage?op=generateDistributorCatalog");
	}

	/** Installs the client's downloads; the install pauses its networking, so the client portal is stopped after it. */
	static void install(Programs programs, String client) throws Exception
	{
		admin(client, "installAllDownloadedPublications", "content", null);
		new URL("http://" + client + "/~0.0.0/webhost/com.welrovex.portalxp.OShell?op=shutdown").openStream().close();
		programs.stopAll();
	}

	/** Posts an admin page op with one argument; answers the reply's status, or its value of the property named by arg when value is null. */
	static String admin(String host, String op, String arg, String value) throws Exception
	{
		OMessageHandler req = new OMessageHandler();
		req.setPropertyValue("op", op);
		req.setPropertyValue("path", "/");
		if (value != null)
			req.setPropertyValue(arg, value);
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + "/~0.0.0/webhost/com.welrovex.admin.OAdminPage").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(req.unparse());
		OMessageHandler rep = new OMessageHandler();
		rep.parse(c.getInputStream().readAllBytes());
		return rep.getPropertyValue(value == null ? arg : "status");
	}

	@Test
	public void portalIsAnsweredOnlyToATimestampBeforeTheManifests() throws Exception
	{
		Path jar = g_Dir.resolve("spot/rsrc/protected/welrovex/welrovex.jar");
		Files.createDirectories(jar.getParent());
		Files.writeString(jar, "portal jar");
		String ts = OPortalXP.getInstance().getTimestamp();
		String url = "com.welrovex.sync.OUpdateManagerPage?op=getPortalIfModifiedSince&ts=";
		assertEquals("portal jar", page(url + (Long.parseLong(ts) - 1)));
		assertEquals("", page(url + ts));
	}
}
