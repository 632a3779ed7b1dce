/*
 * Stand-in for the OSH app server, an outside server that is not part of this project, from which
 * com.welrovex.osh.OSHManager downloads the jar of each web app (localhost:4234). Per connection,
 * big-endian data streams: request UTF op, int argc, argc x UTF, int length, bytes; reply UTF text,
 * int length, bytes. The one op, downloadClientExtension [app, cached jar name], answers the name
 * and bytes of the app's jar, or "" and no bytes when the cached jar is that one; an unknown op or
 * app gets no reply.
 * The apps are the sub-folders of its app folder, each holding the sources of a default-package
 * class OSH (public byte[] brun, bsnapshot, binvoke(byte[])). At start each is compiled with the
 * JDK's compiler into the jar <app>_<crc of its classes>.jar. pom.xml keeps these sources out of
 * the build: on the class path, OSH would be loaded from there instead of from the jar. It holds
 * one app, publish (the app of OSHManager's catalog), in publish/OSH.java.
 *
 *   java -cp "target/classes:target/lib/*" oshserver.OSHAppServer [port [app folder]]
 *   (default 4234 stubs/oshserver; it needs a JDK)
 */
package oshserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;

import javax.tools.ToolProvider;

public class OSHAppServer
{
	final Map<String, String> m_JarNames = new HashMap<String, String>();
	final Map<String, byte[]> m_Jars = new HashMap<String, byte[]>();

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4234;
		OSHAppServer server = new OSHAppServer(new File(args.length > 1 ? args[1] : "stubs/oshserver"));
		server.start(port);
		System.out.println("OSH app server listening at " + port + ": " + server.m_JarNames.values());
	}

	public OSHAppServer(File appfolder) throws Exception
	{
		for (File app : appfolder.listFiles(File::isDirectory))
			build(app);
	}

	void build(File app) throws Exception
	{
		File classes = Files.createTempDirectory("oshapp").toFile();
		List<String> javac = new ArrayList<String>(List.of("-d", classes.getPath()));
		for (File source : app.listFiles((dir, name) -> name.endsWith(".java")))
			javac.add(source.getPath());
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0)
			throw new IOException("the app " + app + " does not compile");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		CRC32 crc = new CRC32();
		try (JarOutputStream jar = new JarOutputStream(bos))
		{
			for (File c : classes.listFiles())
			{
				byte[] bin = Files.readAllBytes(c.toPath());
				crc.update(bin);
				jar.putNextEntry(new JarEntry(c.getName()));
				jar.write(bin);
				c.delete();
			}
		}
		classes.delete();
		m_JarNames.put(app.getName(), app.getName() + "_" + Long.toHexString(crc.getValue()) + ".jar");
		m_Jars.put(app.getName(), bos.toByteArray());
	}

	/** Serves on the port in a thread of its own until the returned socket is closed. */
	public ServerSocket start(int port) throws IOException
	{
		ServerSocket server = new ServerSocket(port);
		new Thread(() -> {
			while (!server.isClosed())
			{
				try (Socket s = server.accept())
				{
					serve(new DataInputStream(new BufferedInputStream(s.getInputStream())), new DataOutputStream(s.getOutputStream()));
				}
				catch (Exception e)
				{
					if (!server.isClosed()) e.printStackTrace();
				}
			}
		}).start();
		return server;
	}

	void serve(DataInputStream in, DataOutputStream out) throws IOException
	{
		String op = in.readUTF();
		String[] args = new String[in.readInt()];
		for (int i = 0; i < args.length; i++)
			args[i] = in.readUTF();
		in.readFully(new byte[in.readInt()]);
		String name = args.length == 2 ? m_JarNames.get(args[0]) : null;
		if (!op.equals("downloadClientExtension") || name == null) return;
		boolean current = name.equals(args[1]);
		byte[] jar = current ? new byte[0] : m_Jars.get(args[0]);
		out.writeUTF(current ? "" : name);
		out.writeInt(jar.length);
		out.write(jar);
		out.flush();
	}
}
