/*
 * Class loader that defines application classes from the jar and zip files of the services listed
 * in a publication description. findClass asks loadClassData for the bytes, and loadClassData
 * walks the service archives in order and takes the first archive that holds a matching entry. A
 * miss in every archive becomes ClassNotFoundException. The archive list is built once and cached.
 * The loader also carries an administrator object that callers set and read.
 */
package com.welrovex.apps;

import com.welrovex.admin.IAdministrator;
import com.welrovex.sync.OPublicationDescription;
import com.welrovex.system.ResourceManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OApplicationClassLoader extends ClassLoader 
{
	IAdministrator m_Administrator ;
	OPublicationDescription m_PublicationDescription;
	String[] m_ServiceJars;
	
	public OApplicationClassLoader(OPublicationDescription pubdesc) 
	{
		m_PublicationDescription = pubdesc;
	}
	
	public void setAdministrator( IAdministrator admin )
	{
		m_Administrator = admin;
	}
	
	public IAdministrator getAdministrator( )
	{
		return m_Administrator;
	}
	
	protected Class<?> findClass(String name) throws ClassNotFoundException 
	{		
		byte[] bin = loadClassData( name );
		if( bin == null )
		{
			throw new ClassNotFoundException( name );
		}
		return defineClass (name, bin, 0, bin.length);
	}
	
	private byte[] loadClassData( String name ) 
	{
		System.getProperty(  "welrovex.dir"  );
		String[] svcjars = getServiceJars(  );

		for( int i = 0 ; i < svcjars.length; i++ )
		{
			byte[] bin;
			try {
				// An archive that cannot be read is reported and skipped, so the search goes on
				// with the next one.
				bin = loadClassDataFromJar( name , svcjars[ i ] );
				if( bin == null )
				{
					continue;
				}
				return bin;
				
			} catch ( Exception e) 
			{
				e.printStackTrace();
			}								
		}
		
		return null;
	}
	
	// Collects the jar and zip files found in each service's root and lib folders
	private String[] getServiceJars()
	{
		// The list is cached after the first build, so archives added later are not seen by this
		// loader.
		if( m_ServiceJars != null )
		{
			return m_ServiceJars;
		}
		ArrayList<String> jars = new ArrayList<String>();
		String[] svcs = m_PublicationDescription.getSvcs();
		for( int i = 0 ; i < svcs.length; i++ )
		{
			String svc = svcs[ i ];
			// For each service, archives directly in its folder come before those in its lib
			// folder; within a folder the order is whatever listFiles returns.
			File svcroot = new File(  ResourceManager.g_RsrcDir + "/protected/" + svc );
			if( svcroot.exists() )
			{
				File[] jarfiles = svcroot.listFiles();
				for( int j = 0; j < jarfiles.length; j++ )
				{
					String path = jarfiles[ j ].getAbsolutePath();
					if( path.endsWith( ".jar" ) || path.endsWith( ".zip" ) )
					{
						jars.add( path );
					}
				}
			}
					
			File svclib = new File(  ResourceManager.g_RsrcDir + "/protected/" + svc + "/lib" );
			if( svclib.exists() )
			{
				File[] jarfiles = svclib.listFiles();
				for( int j = 0; j < jarfiles.length; j++ )
				{
					String path = jarfiles[ j ].getAbsolutePath();
					if( path.endsWith( ".jar" ) || path.endsWith( ".zip" ) )
					{
						jars.add( path );
					}
				}
			}
		}
		m_ServiceJars = new String[ jars.size() ];
		jars.toArray( m_ServiceJars );
		return m_ServiceJars;
	}

	private byte[] loadClassDataFromJar( String name , String jarpath) throws Exception
	{
		FileInputStream zip_file = new FileInputStream( jarpath );
		ZipInputStream zip_input = new ZipInputStream( new BufferedInputStream( zip_file ) );
				
		ZipEntry zip_entry;
		// Entry names are turned into dotted form to compare with the binary class name; for
		// example, entry com/x/Foo.class becomes com.x.Foo.class and matches name com.x.Foo.
		String classname = name + ".class";
		while ( ( zip_entry = zip_input.getNextEntry() ) != null )
		{			
			String entryname = zip_entry.getName();
			String dotclassname = entryname.replace( '/', '.' );
			dotclassname = dotclassname.replace( '\\' , '.' );
			if( dotclassname.startsWith( "/" ) )
			{
				dotclassname = dotclassname.substring( 1  );
			}
			if( dotclassname.startsWith( "\\" ) )
			{
				dotclassname = dotclassname.substring( 1  );
			}
			if( classname.equals( dotclassname ) )
			{
				byte[] buf = new byte[ 4096 ];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int read = 0;
				// Reads the rest of the current entry in 4 KB chunks.
				while( ( read = zip_input.read( buf, 0, buf.length ) ) != -1 )
				{
					bos.write( buf , 0 ,read );
				}		
				zip_input.close();		
				return bos.toByteArray();
			}			
		}
		zip_input.close();
		
		return null;
	}
}
