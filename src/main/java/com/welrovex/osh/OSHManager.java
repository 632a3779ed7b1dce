/*
 * Keeps one shared registry of web apps and their running instances, and talks to remote servers
 * over a plain socket protocol. newInstance resolves an app id through the running map, or on
 * first use through a catalog built on demand. It then gets the app's current version, which may
 * fetch a client-extension jar into the jar directory, and creates, numbers and runs an instance.
 * viewInstance and callInstance look instances up by that number. doSession leaves its binary
 * reply in a field that downloadClientExtension reads right after the call, so no other session
 * may run in between.
 */
package com.welrovex.osh;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

public class OSHManager
{


	static OSHManager g_Instance;
	String m_JarDir = "c:/osh/";
	/**
	 * Maps app id to OSHWebApp, so each app is looked up in the catalog only once.
	 */
	HashMap m_WebAppsRunning;
	OSHWebAppCatalog m_WebAppCatalog;
	/**
	 * Starts at 1 and grows by one per instance, so ids are never reused in a run.
	 */
	long m_NextInstanceID = 1;
	/**
	 * Maps a Long instance id to its OSHWebAppInstance.
	 */
	HashMap m_Instances;;
	
	
	static OSHManager getInstance()
	{
		
		if (g_Instance==null)
		g_Instance = new OSHManager();
		
		return g_Instance;
		
	}
	
	public OSHManager()
	{
		
		m_WebAppsRunning = new HashMap();
		m_Instances = new HashMap();
		
	}
	
	OSHWebAppInstance newInstance(String webappid,String[] args) throws Exception
	{
		
		OSHWebApp webapp = (OSHWebApp) m_WebAppsRunning.get(webappid);
		
		if (webapp==null)
		{
			
			// The catalog is built only when the first app id missing from the running map
			// arrives.
			if (m_WebAppCatalog==null) downloadWebAppCatalog();
			
			webapp = m_WebAppCatalog.findWebApp(webappid);
			
			m_WebAppsRunning.put(webappid,webapp);
			
		}
		
		OSHWebAppVersion webapp_version = webapp.getCurrentVersion();
		OSHWebAppInstance webapp_instance = webapp_version.newInstance();
			
		// The instance is registered before run is called, so it stays in the map even if run
		// throws.
		m_Instances.put(new Long(m_NextInstanceID),webapp_instance);
		webapp_instance.m_InstanceID = m_NextInstanceID;
		m_NextInstanceID++;
		System.out.println("instance id = " + webapp_instance.m_InstanceID);
		
		webapp_instance.run(args);
		
		return webapp_instance;
		
	}
	
	byte[] viewInstance(long web_instanceid,byte[] content) throws Exception
	{
		
		OSHWebAppInstance instance = (OSHWebAppInstance) m_Instances.get(new Long(web_instanceid));
		
		return instance.snapshot(content);
		
	}
	
	byte[] callInstance(long web_instanceid,byte[] content) throws Exception
	{
		
		OSHWebAppInstance instance = (OSHWebAppInstance) m_Instances.get(new Long(web_instanceid));
		return instance.invoke(content);
		
	}
	
	void downloadWebAppCatalog() throws Exception
	{
		
		// The catalog contents are fixed here: a single app with id publish on port 4234.
		String xml = "<catalog><app id='publish' server='localhost' port='4234'/></catalog>";
		m_WebAppCatalog = new OSHWebAppCatalog(this,xml);
		
	}
	
	String downloadClientExtension(String serverip,int oshport,String clientex) throws Exception
	{
		
		File file = new File(m_JarDir);
		file.mkdirs();
		File files[] = file.listFiles();
		String cached_filename = "";
		// Looks for cached jars named after the extension followed by an underscore and ending in
		// ".jar". If several match, the last one listed is kept, and listFiles gives no fixed
		// order.
		for (int i=0;files!=null && i<files.length;i++)
		{
			
			String filename = files[i].getName();
			if (filename.startsWith(clientex + "_"))
			{
					
				if (filename.endsWith(".jar"))
				cached_filename = filename;
				
			}
			
		}
		
		String[] args = new String[2];
		args[0] = clientex;
		args[1] = cached_filename;
		// Sends the cached name, which is empty when there is none. An empty reply while a cached
		// jar exists keeps that jar.
		String reply = doSession(serverip,oshport,"downloadClientExtension",args,new byte[0]);
		
		if (reply.equals("") && !cached_filename.equals(""))
		return cached_filename;

		// Otherwise the reply names a new jar whose bytes arrived in m_BinaryReply, and it is
		// written under the jar directory.
		FileOutputStream fos = new FileOutputStream(resolveInJarDir(reply));
		fos.write(m_BinaryReply);
		fos.flush();
		fos.close();
		
		return reply;
		
	}
	
	private File resolveInJarDir(String filename) throws IOException
	{
		
		// Canonical paths resolve ".." and links, so a name such as "../x.jar" ends up outside
		// base and fails the prefix check.
		File base = new File(m_JarDir).getCanonicalFile();
		File target = new File(base,filename).getCanonicalFile();
		String basepath = base.getPath();
		// The trailing separator stops a sibling directory such as "osh2" from passing as inside
		// "osh".
		if (!basepath.endsWith(File.separator)) basepath += File.separator;
		if (!target.getPath().startsWith(basepath))
		throw new IOException("invalid file name: " + filename);
		return target;
		
	}
	
	private byte[] m_BinaryReply;
	// request: op, argument count, arguments, binary length, binary body;
	// reply: text, binary length, binary body (kept in m_BinaryReply)
	String doSession(String serverip,int oshport,String op,
		String[] args,byte[] binarypost) throws Exception
	{
	
		Socket socket = new Socket(serverip,oshport);
		DataInputStream input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		DataOutputStream output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		output.writeUTF(op);
		output.writeInt(args.length);
		for (int i=0;i<args.length;i++)
		{
			
			output.writeUTF(args[i]);
			
		}
		output.writeInt(binarypost.length);
		output.write(binarypost);
		output.flush();
		String reply = input.readUTF();
		int binaryreply_length = input.readInt();
		m_BinaryReply = new byte[binaryreply_length];
		int read = 0;
		// read can return fewer bytes than asked for, so the loop runs until the length is filled.
		// A -1 before then means the stream ended early.
		while (read<binaryreply_length)
		{
			
			int chunk = input.read(m_BinaryReply,read,binaryreply_length-read);
			if (chunk<0)
			throw new EOFException();
			if (chunk>0)
			read += chunk;
			
		}
		input.close();
		output.close();
		socket.close();
		
		return reply;
		
	}
	

}
