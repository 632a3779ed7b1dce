package com.garmeto.backend;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Loads the compiled macro class from the folder it was compiled in: dir + name + ".class".
 */
public class OGarmeToClassLoader extends ClassLoader
{
	String m_Dir;

	public OGarmeToClassLoader(ClassLoader parent, String dir)
	{
		super(parent);
		m_Dir = dir;
	}

	protected Class<?> findClass(String name)
		throws ClassNotFoundException
	{
		try
		{
			byte[] data = Files.readAllBytes(Paths.get(m_Dir + name.replace('.', '/') + ".class"));
			return defineClass(name, data, 0, data.length);
		}
		catch(IOException e)
		{
			throw new ClassNotFoundException(name, e);
		}
	}
}
