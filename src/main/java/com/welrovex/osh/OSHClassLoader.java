/*
 * Loads class bytes straight from the jar files given at construction. findClass asks
 * loadClassData, which tries each jar path in order and returns the bytes from the first jar
 * holding the class. defineClass then turns those bytes into a class owned by this loader. A jar
 * that throws while being read is reported and skipped, and a name found in no jar ends in
 * ClassNotFoundException.
 */
package com.welrovex.osh;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OSHClassLoader extends ClassLoader
{

	/**
	 * Searched first to last, so when two jars hold the same class the earlier path wins.
	 */
	String m_OSHWebAppJarPaths[];
	
 	public OSHClassLoader(String[] oshwebappjarpaths)
	{
		
		m_OSHWebAppJarPaths = oshwebappjarpaths;
		
	}

	protected Class findClass(String name) throws ClassNotFoundException
	{
	
	      byte[] bin = loadClassData(name);

	      // loadClassData returns null when no jar holds a matching entry.
	      if (bin==null) throw new ClassNotFoundException(name);

	      return defineClass(name, bin, 0, bin.length);

   }



	private byte[] loadClassData(String name)
	{

		for (int i=0;i<m_OSHWebAppJarPaths.length;i++)
		try
		{
			byte[] bin = loadClassDataFromJar(name,m_OSHWebAppJarPaths[i]);
			if (bin==null) continue;
			return bin;
			
		}
		catch(Exception e)
		{
			
			e.printStackTrace();
			
		}
		

		return null;
		
	}

	private byte[] loadClassDataFromJar(String name,String jarpath) throws Exception
	{
		
		FileInputStream zip_file = new FileInputStream(jarpath);
		ZipInputStream zip_input = new ZipInputStream(new BufferedInputStream(zip_file));
			
		ZipEntry zip_entry;
		// Entry names are compared with the dotted name plus ".class", so "a.b.C" matches the
		// entry "a/b/C.class" once its slashes become dots.
		String classname = name+".class";
		while((zip_entry = zip_input.getNextEntry()) != null)
		{
					
			String entryname = zip_entry.getName();
			String dotclassname = entryname.replace('/','.');
			dotclassname = dotclassname.replace('\\','.');
			if (dotclassname.startsWith("/")) dotclassname = dotclassname.substring(1);
			if (dotclassname.startsWith("\\")) dotclassname = dotclassname.substring(1);
			if (classname.equals(dotclassname))
			{
					
				byte buf[] = new byte[4096]; 
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int read;
				// read returns -1 at the end of the current entry, not the end of the archive, so
				// only this class's bytes are copied.
				while((read = zip_input.read(buf,0,buf.length))!=-1)
				{
				
						bos.write(buf,0,read);
							
				}
				zip_input.close();
				return bos.toByteArray();
					
			}
		}
		zip_input.close();
		return null;
		
	}

}
