/*
 * Stores an uploaded file part ("file1") as a document in a user's storage server and sets a fixed
 * placeholder HTML as the document's text. An existing document is overwritten in place. Otherwise
 * each missing ancestor folder is created, shallowest first, and then the document. Storage errors
 * inside the try are reported in the body, still with status 200.
 */
package com.welrovex.webhost;

import com.welrovex.security.IUser;
import com.welrovex.server.OFileRep;
import com.welrovex.system.OMessageAddress;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;

public class OUploader extends OPage
{	
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception
	{
		Hashtable table = broker.getRequestArgs();
		OFileRep f = (OFileRep)table.get("file1");
		// A missing "file1" part throws NullPointerException here, before the try, so it leaves
		// outputReply. A missing "filename" field fails the same way at the equals below.
		byte[] content = f.getContent();
		
		String name = f.getSourceFile();
		
		String spec_name = (String)table.get( "filename" );
		String folder = (String)table.get( "folder" );
		String userhome = (String)table.get( "userhome" );
		String ticket = (String)table.get( "ticket" );
		
		String	textvalue = "<html><body><p>Preview being generated</p></body></html>";
		
		IUser user = broker.getUser();
		
		// An empty name falls back to the last segment of the client's source path, e.g.
		// "C:\docs\a.txt" gives "a.txt".
		if (spec_name.equals(""))
			spec_name = getSpecName(name);
		
		try 
		{
			// folder is joined directly to the name, so it must end with "/". getAncestorChain
			// enforces this only on the new-document branch, where an invalid folder is reported
			// as an internal error.
			String filepath = folder + spec_name;
			IStorageServer server = getStorageServer(userhome, filepath);
			
			if (server.hasDocument(user, userhome, filepath))
			{
				server.saveDocumentAsBinary(user, userhome, filepath, content);
				server.saveDocumentAsText(user, userhome, filepath, textvalue);
			}
			else
			{
				String[] folders = getAncestorChain(folder);
				
				for (int i=0;i<folders.length;i++)
				{
					if (!server.hasFolder(user, userhome, folders[i]))
						server.newFolder(user, userhome, folders[i]);
				}
				
				if (!server.hasDocument(user, userhome, filepath))
				{
					server.newDocument(user, userhome, filepath);
					server.saveDocumentAsBinary(user, userhome, filepath, content);
					server.saveDocumentAsText(user, userhome, filepath, textvalue);
				}
			}
			
			OutputStreamWriter writer = new OutputStreamWriter(reply);
			writer.write("<script></script>");
			writer.write("<body>Thank you</body>");
			writer.flush();

			return 200;
		}
		catch (Exception e)
		{
			OutputStreamWriter writer = new OutputStreamWriter(reply);
			writer.write("Internal error :" + e.getMessage());
			writer.flush();
			
			return 200;
		}
	}
	
	public void onObjectFile(int objectid, OFileRep filerep) throws Exception
	{
		System.out.println("file=" + filerep.getSourceFile());
	}
	
	public IStorageServer getStorageServer(String userhome, String path)
	{
		return OWebStorageServer.getStorageServer(userhome, path);
	}
	
	/**
	 * Lists every prefix of folder that ends in a slash, from the first segment down. For
	 * "/a/b/c/" the search starts at index 2 and finds slashes at 2, 4 and 6, giving "/a/",
	 * "/a/b/" and "/a/b/c/". A folder of just "/" gives an empty array. A folder that does not
	 * start and end with "/" throws.
	 */
	public String[] getAncestorChain(String folder) throws Exception
	{
		if (folder.startsWith("/") 
				&& folder.endsWith("/"))
		{
			int nextpos = 1;
			nextpos = folder.indexOf("/", nextpos + 1);
			ArrayList list = new ArrayList();
			
			while (nextpos != -1)
			{
				String path = folder.substring(0, nextpos + 1);
				
				list.add(path);
				nextpos = folder.indexOf("/", nextpos + 1);
			}
		
			String[] array = new String[list.size()];
			list.toArray(array);
			return array;
		}
		else
		{
			throw new Exception("Illegal Folder path");
		}
		
	}
	
	public String getSpecName(String filepath)
	{
		String file = filepath.replace('\\', '/');
		
		int i = file.lastIndexOf('/');
		if (i == -1)
			return file;
		else
			return file.substring(i+1);
		
	}	
	
}
