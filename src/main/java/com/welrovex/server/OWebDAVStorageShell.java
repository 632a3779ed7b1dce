package com.welrovex.server;

import com.welrovex.system.MultiStatus;

import java.util.Date;

public class OWebDAVStorageShell
{
OWebDAVServerSessionListener m_Broker;

public OWebDAVStorageShell(OWebDAVServerSessionListener broker)
{
	m_Broker = broker;
}

public String toStoragePath(String davpath)
{
	return davpath;
}

public String toWebDAVPath(String storage_path)
{
	return storage_path;
}

public void copyDocument(String src, String dest) throws Exception
{
	System.out.println("copyDocument "+ src + "," + dest);
}

public void copyFolder(String src, String dest, MultiStatus mstatus) throws Exception
{
	System.out.println("copyFolder "+ src + "," + dest);
}

public void deleteDocument(String doc) throws Exception
{
	System.out.println("deleteDocument "+ doc);
}

public void deleteFolder(String path,MultiStatus status) throws Exception
{
	System.out.println("deleteFolder "+ path);

}

public byte[] getDocumentAsBytes(String path) throws Exception
{
	System.out.println("getDocumentAsBytes "+ path);

	return null;
}

public String getETag(String path) throws Exception
{
	System.out.println("getETag "+ path);

	return null;
}

public Date getLastModified(String path) throws Exception
{
	System.out.println("getLastModified "+ path);

	return null;
}

public boolean exists(String path) throws Exception
{
	System.out.println("exists "+ path);

	return true;
}

public boolean existsETag(String etag) throws Exception
{
	System.out.println("existsETag "+ etag);

	return true;
}

public boolean isFolder(String path) throws Exception
{
	System.out.println("isFolder "+ path);
	return path.endsWith("/");
}

public boolean isAncestorOrSelf(String src,String dest)  throws Exception
{
	System.out.println("isAncestorOrSelf "+ src + " " + dest);

	return false;
}

public void moveFolder(String src, String dest,MultiStatus mstatus) throws Exception
{
	System.out.println("moveFolder "+ src+ " " + dest);
}

public void moveDocument(String src, String dest) throws Exception
{
	System.out.println("moveDocument "+ src+ " " + dest);

}

public void newDocumentAsBytes(String path,byte[] content,int begin,int len) throws Exception
{
	System.out.println("newDocument "+ path);

}

public void newFolder(String name,String type) throws Exception
{
	System.out.println("newFolder "+ name + " " + type);

}

public void setDocumentAsBytes(String path,byte[] content,int begin,int len) throws Exception
{
	System.out.println("setDocumentAsBytes "+ path);

}

}
