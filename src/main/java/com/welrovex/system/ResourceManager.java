package com.welrovex.system;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;

/**
 * Looks up a resource first under this instance's m_RsrcDir, then under the global g_RsrcDir, then
 * on the classpath.
 */
public class ResourceManager
{
	// directory for updates
	public static final String DIR_UPDATES = "/../updates";
	// directory for archived updates
	public static final String DIR_ARCHIVES = "/../archives";
	public static final int SYSTEM_CONTEXT = 1;
	public static final int USER_CONTEXT = 2;

	public static String g_RsrcDir;
	public static String g_TempRsrcDir; 

	public static ResourceManager g_Instance = null;
	
	// Lookup table of MIME type by file extension. For speed,
	// make it static so it is computed only once.
	public static Hashtable g_MIMETypeLookup = null;
	
	// returns the system rsrc man
	public static ResourceManager getSystemInstance()
	{
		if(g_Instance == null)
		{
			// Built from g_RsrcDir and g_TempRsrcDir as they are on first call. Later changes to
			// them do not reach this instance.
			g_Instance = new ResourceManager(g_RsrcDir, g_TempRsrcDir);
		}
		return g_Instance;
	}
	
	public static ResourceManager getUserInstance()
	{
		//TODO: return the instance for a given client thread
		return getSystemInstance();
	}
		
	// root resource directory on the local system
	// (outside of the jar file), checked before g_RsrcDir
	private String m_RsrcDir;
	
	// maps rsrc (relative path w/ filename and ext) to its digest
	private Hashtable m_MessageDigests;

	private int m_TempCount;
	
	// root directory for temp resources
	private String m_TempRsrcDir;

	public ResourceManager(String rsrcdir, String temprsrcdir)
	{
		m_RsrcDir = rsrcdir;
		m_TempRsrcDir = temprsrcdir;
		m_MessageDigests = new Hashtable();
	}
	
	// copy digests from another resource man
	public void copyDigests(ResourceManager oldman)
	{
		// The clone is shallow, but keys and values are strings, so the two tables can then change
		// independently.
		m_MessageDigests = (Hashtable)oldman.m_MessageDigests.clone();
	}
	
	// compares using message digests and returns null if the digest
	// matches, otherwise records the new digest and returns a stream
	// to write the rsrc. note that the write location is based on
	// whether the rsrcman is the system one or the user one
	public OutputStream getOutputStreamIfDifferent(String rsrc, String digest)
		throws Exception
	{
		// Returns null only when the known digest equals the new one. A non-system instance
		// prefers its own digest and consults the system table only when it has none. New digests
		// always go into this instance's table, never the system's.
		boolean is_system = (this == getSystemInstance());
		
		// determine which digest is original, mine or the System one
		if(!is_system)
		{
			// if mine exists, use it and ignore system digest
			// regardless, put my digest
			String mydigest = (String)m_MessageDigests.get(rsrc);
			if(mydigest != null)
			{
				if(mydigest.equals(digest))
				{
					return null;
				}
				m_MessageDigests.put(rsrc,digest);
				// if user path set, write back to user file
				return getOutputStream(USER_CONTEXT, rsrc);
			}
			else
			{
				ResourceManager sysrsrcman = ResourceManager.getSystemInstance();
				
				// if mine is null and system not, then use system
				String sysdigest = (String)sysrsrcman.m_MessageDigests.get(rsrc);
				if(sysdigest != null)
				{
					if(sysdigest.equals(digest))
					{
						return null;
					}
					m_MessageDigests.put(rsrc,digest);
					return getOutputStream(USER_CONTEXT, rsrc);
				}
				else
				{
						// both mine and system are null, write and put
						// digest into mine
						m_MessageDigests.put(rsrc,digest);
						return getOutputStream(USER_CONTEXT, rsrc);
				}
			}
		}
		else//is_system
		{
			String sysdigest = (String)m_MessageDigests.get(rsrc);
			if(sysdigest != null)
			{
				if(sysdigest.equals(digest))
				{
					return null;
				}
				m_MessageDigests.put(rsrc,digest);
				return getOutputStream(SYSTEM_CONTEXT, rsrc);
			}
			else
			{
				m_MessageDigests.put(rsrc,digest);
				return getOutputStream(SYSTEM_CONTEXT, rsrc);
			}
		} //is_system
	}
	
	// gets the sz in bytes, -1 if rsrc not found
	public int getSize(String rsrc)
		throws Exception
	{
		// first check if available
		if(!isAvailable(rsrc))
			return -1;
			
		File file;
			
		if(fileExists(m_RsrcDir + rsrc))
		{
			file = new File(m_RsrcDir + rsrc);
		}
		else
		if(fileExists(g_RsrcDir + rsrc))
		{
			file = new File(g_RsrcDir + rsrc);
		}
		else
		if(getResourcePath(SYSTEM_CONTEXT, rsrc) == null)
		{
			// no local path for this resource, count its bytes instead
			InputStream is = getInputStream(rsrc);
			int count = 0;
			try
			{
				while(is.read() != -1)
					count++;
			}
			finally
			{
				is.close();
			}
			return count;
		}
		else
		{
			//TODO: will need to create this as U context once
			//we add user dir away from system dir
			// as this won't work if resource is in read-only network folder
			saveResourceToLocal(rsrc);
			file = new File(g_RsrcDir + rsrc);
		}

		return (int)file.length();
	}
	
	
	// checks if rsrc is available on this local system
	public boolean isAvailable(String rsrc)
		throws Exception
	{
		// first check if file exists on the resource dir
		if(fileExists(m_RsrcDir + rsrc))
			return true;

		// then check if file exists on the system resource dir
		if(fileExists(g_RsrcDir + rsrc))
			return true;
			
		// still not found? check if can be loaded as classpath resource
		if(getClass().getResourceAsStream(rsrc) != null)
			return true;
		
		// still bo luck, return false
		return false;
	}

  private boolean fileExists(String filename)
  {
    File file = new File(filename);
    return file.exists();    
  }
  
  /**
   * Returns early if the file already exists in either directory. Otherwise it copies the
   * classpath resource into g_RsrcDir.
   */
  private void saveResourceToLocal(String rsrc)
		throws Exception
	{
		// check if file exists on the resource dir
		if(fileExists(m_RsrcDir + rsrc))
			return;

		if(fileExists(g_RsrcDir + rsrc))
			return;
			
			// will need to create this as U context once we add user dir away from system dir
			// as this won't work if resource is in read-only network folder
		InputStream input_stream = getInputStream(rsrc);
		FileOutputStream fos = (FileOutputStream)getOutputStream(SYSTEM_CONTEXT, rsrc);
		while (true)
		{
	    int b = input_stream.read();//TODO: use buffers
	    if(b == -1)
	      break;
	    fos.write(b);
		}
		fos.close();
		input_stream.close();
	}
	
	//TODO: take into account serving of updates here
	public InputStream getInputStream(String rsrc)
		throws Exception
	{
		return getInputStream(rsrc, false);
	}

	// if saveToLocal is specified, then this will automatically copy
	// a resource from jar to local file for future speed up
	public InputStream getInputStream(String rsrc, boolean saveToLocalIfFromJar)
		throws Exception
	{
		// Only names starting with / or \ are looked up on disk. Other names go straight to the
		// classpath, where getResourceAsStream resolves them relative to this class's package.
		if(rsrc.startsWith("/") || rsrc.startsWith("\\"))
		{
			// check if file exists on the resource dir
			if(fileExists(m_RsrcDir + rsrc))
				return new FileInputStream(m_RsrcDir + rsrc);

			// then check if file exists on the system resource dir
			if(fileExists(g_RsrcDir + rsrc))
				return new FileInputStream(g_RsrcDir + rsrc);
		}
			
			// still not found? check if can be loaded as classpath resource
		InputStream is = getClass().getResourceAsStream(rsrc);
		// The returned stream is still the classpath one. The local copy is made with a separately
		// opened stream.
		if (saveToLocalIfFromJar && is != null && getResourcePath(SYSTEM_CONTEXT, rsrc) != null)
			saveResourceToLocal(rsrc);
		
		return is;
	}
	
	/**
	 * Returns null when getResourcePath does. Otherwise it creates missing parent directories and
	 * truncates any existing file.
	 */
	public OutputStream getOutputStream(int context, String rsrc)
		throws Exception
	{
		//TODO: use JAK to vary the implementation of output stream for PDAs
		//TODO: For PDAs, will need to implement ability to clear the RMS so there is
		// some space left?
		
		String path = getResourcePath(context, rsrc);
		if (path != null)
		{
			// get parent to be sure directories exist
	  	File file = new File(path);
	  	File parent = file.getParentFile();
			parent.mkdirs();
				
			return new FileOutputStream(path);
		}
		
		return null;
	}
	
	// context is SYSTEM_CONTEXT or USER_CONTEXT
	public String getResourcePath(int context, String rsrc)
	{
		String path = null;
		if(rsrc.startsWith("/") || rsrc.startsWith("\\"))
		{
			if (context == USER_CONTEXT)
				path = m_RsrcDir + rsrc;
			else
			if (context == SYSTEM_CONTEXT)
			{
				path = g_RsrcDir + rsrc;
			}
		}
		return path;
	}

	// returns MIME type as found the mimetypes.xml config file embedded in the
	// system bundle
	public String guessMIMEType(String filename)
		throws Exception
	{
		// lazy load the lookup table on first call
		if (g_MIMETypeLookup == null)
		{
			// unserialize the XML config file
			g_MIMETypeLookup = new Hashtable();
			ODOM dom = new ODOM();
			InputStream istream = getInputStream("/com/welrovex/system/mimetypes.xml");
			dom.load(istream);
			XMLCursor cursor = dom.newCursor();
			XMLCursor child = cursor.getChild(0);
			while (!child.isNull())
			{
				if (child.isElement())
				{
					String ext = child.getAttributeStringValue("ext");
					String type = child.getAttributeStringValue("type");
					g_MIMETypeLookup.put(ext, type);
				}
				child.gotoNextSibling();
			}
		}
		
		// check if file ext is found
		int i = filename.lastIndexOf(".");
		if (i != -1)
		{
			String ext = filename.substring(i+1);
			return (String)g_MIMETypeLookup.get(ext);
		}
		return null;
	}

	// copies src over the target file, does nothing if the target doesn't exist
	public void copyFile(String src, String target)
		throws Exception
	{
		InputStream input_stream = getInputStream(src);
		FileOutputStream fos;
		
			// check if file exists on the resource dir
		if(fileExists(m_RsrcDir + target))
			fos = new FileOutputStream(m_RsrcDir + target);
		else
		// then check if file exists on the system resource dir
		if(fileExists(g_RsrcDir + target))
			fos = new FileOutputStream(g_RsrcDir + target);
		else
			return;

		// copy bytes one by one
		while (true)
		{
	    int b = input_stream.read();//TODO: use buffers
	    if(b == -1)
	      break;
	    fos.write(b);
		}
		fos.close();
		input_stream.close();
	
	}
	
	public Writer getWriter(int context, String rsrc)
		throws Exception
	{
		OutputStream out = getOutputStream(context, rsrc);
		if (out == null)
			return null;
		
		// The writer encodes with the platform default charset.
		return new OutputStreamWriter(out);
	}
	
	public byte[] getAsBytes(String rsrc)
		throws Exception
	{
		// getSize also serves as the existence check. -1 means the resource was not found.
		int size = getSize(rsrc);
		if(size == -1)
			return null;
			
		byte[] buf = new byte[size];
		InputStream istream = getInputStream(rsrc);
    
    // read the input stream fully and return the resulting bytes
    try
    {
    int read = 0;
    // A single read may return fewer bytes than asked for, so reading repeats until size bytes are
    // in buf.
    while(read < size)
    {
      int chunk = istream.read(buf, read, size-read);
      if(chunk > 0)
       read += chunk;
    }
    }
    finally
    {
      istream.close();
    }
    return buf;
	}

	public byte[] getFileAsBytes(String filepath)
		throws Exception
	{
		File f = new File(filepath);
		int size = (int)f.length();
		if(size == -1)
			return null;
		
		byte[] buf = new byte[size];
		InputStream istream = new BufferedInputStream(new FileInputStream(f));
    // read the input stream fully and return the resulting bytes
    try
    {
    int read = 0;
    while(read < size)
    {
      int chunk = istream.read(buf, read, size-read);
      if(chunk > 0)
       read += chunk;
    }
    }
    finally
    {
      istream.close();
    }
    return buf;
	}
	
	//TODO: handle unicode text properly
	public String getAsText(String rsrc)
		throws Exception
	{
		// The size is used only to detect a missing resource. The text is decoded with the
		// platform default charset.
		int size = getSize(rsrc);
		if(size == -1)
			return null;
			
		char[] buf = new char[4096];
		InputStream istream = getInputStream(rsrc);
    InputStreamReader reader = new InputStreamReader(istream);
    
    // read in the stream and convert it into a big string
    int chunk = reader.read(buf,0,4096);
    StringWriter writer = new StringWriter();
    while(chunk >= 0)
    {
      writer.write(buf,0,chunk);
      chunk = reader.read(buf,0,4096);//TODO: fix so supports the UTF-16 byte buffer as well
    }
		reader.close();
    
    return writer.toString();	
	}

	public String getFileAsText(String filepath)
		throws Exception
	{
		File f = new File(filepath);
		int size = (int)f.length();
		if(size == -1)
			return null;
			
		char[] buf = new char[4096];
    FileReader reader = new FileReader(f);
    
    // read in the stream and convert it into a big string
    int chunk = reader.read(buf,0,4096);
    StringWriter writer = new StringWriter();
    while(chunk >= 0)
    {
      writer.write(buf,0,chunk);
      chunk = reader.read(buf,0,4096);//TODO: fix so supports the UTF-16 byte buffer as well
    }
		reader.close();
    
    return writer.toString();	
	}
	
	/**
	 * Synchronized so concurrent callers get distinct numbers. The counter starts at 1 and is per
	 * instance, so the third call returns m_TempRsrcDir + "/3".
	 */
	public synchronized String createTempDir()
		throws Exception
	{
		m_TempCount += 1;
		// each temp dir is a new numbered subdirectory of the temp root
		String path = m_TempRsrcDir + "/" + m_TempCount;
    File file = new File(path + "/");
    file.mkdirs();

		return path;	
	}
	
	public void deleteTempDir(String dir)
		throws Exception
	{
		File file = new File(dir);
		deleteDir(file);
	}
	
	/**
	 * Children are deleted first, because File.delete does nothing to a non-empty directory.
	 */
	private void deleteDir(File file)
	{
		if(file.exists())
		{
			if(file.isDirectory())
			{
				File[] subfiles = file.listFiles();

				for (int i=0; i<subfiles.length; i++)
				{
					deleteDir(subfiles[i]);
				}
				file.delete();
			}
			else
			{
				file.delete();
			}
		}	
	}
}
