/*
 * Parses an entity address of the form [~][portal.host.session:][type:]root//folder/name, or a
 * plain path or bare name, into public fields, and getURI assembles those fields back into that
 * form. The constructor first strips an http scheme and server. It then splits at the first "//":
 * the text before it is the storage prefix, and the text after it is the folder and name.
 * parseHost and countColon are helpers used by the constructor. getAsReader wraps
 * getAsInputStream, which wraps getAsBytes.
 */
package com.welrovex.system;

import com.welrovex.xml.XMLCursor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class OEntityPath
{
	public String m_URI; // the original, full uri as specified
	public int m_PortalID;
	public int m_HostID;
	public int m_SessionID;
	/**
	 * m_StoreType and m_Root stay null when the address has no "//" storage delimiter.
	 */
	public String m_StoreType;
	public String m_Root;
	public String m_FolderPath;
	public String m_Name;
	
	public static final String STORAGE_PATH_DELIM = "//";
	
	public OEntityPath()
	{
	}
	
	/**
	 * Worked trace: "~12.3:mail:C//inbox/a.vcard" gives portal 12, host 3, store type "mail", root
	 * "C", folder "/inbox/" and name "a.vcard".
	 */
	public OEntityPath(String uri)
	{
		// convert internet addressed storage to local format
		
		if (uri.startsWith("http:"))
		{
			// strip off schema and server determining prefix
			
			int pathbegin = uri.indexOf('/', 7);
			if (pathbegin < 0)
				m_URI = "/";
			else
				m_URI = uri.substring(pathbegin);
		}
		else
			m_URI = uri;
		
		// The search starts at index 1, so a "//" at the very start is not taken as the storage
		// delimiter.
		int storage_delimiter = m_URI.indexOf(STORAGE_PATH_DELIM, 1);
		if (storage_delimiter == -1)
		{
			// this is simply a file name
			
			if (m_URI.charAt(0) == '/')
			{
				// this is just a file path, such as /aa/bbb/mycontact.vcard
				int lastslash = m_URI.lastIndexOf('/');
				// The folder keeps its trailing slash: "/aa/bbb/x.vcard" gives "/aa/bbb/" and
				// "x.vcard".
				m_FolderPath = m_URI.substring(0, lastslash + 1);
				m_Name = m_URI.substring(lastslash + 1);
			}
			else
			{
				// no, it's just a simple name of a file such as mycontact.vcard
				m_Name = m_URI;
			}
			return;
		}
		else if (storage_delimiter > 0)
		{
			String storage_parts = m_URI.substring(0, storage_delimiter);
			if (storage_parts.startsWith("~"))
				storage_parts = storage_parts.substring(1);
			// Two or more colons mean a leading id or store-type field comes before the rest of
			// the prefix.
			int colon_count = countColon(storage_parts);
			if (colon_count >= 2)
			{
				// find next colon
				int first_colon = storage_parts.indexOf(':');
				String first_part = storage_parts.substring(0, first_colon);
				// see if it is a number
				char first_char = first_part.charAt(0);
				// A leading digit marks dot-separated portal, host and session ids rather than a
				// store type.
				if (first_char >= '0' && first_char <= '9')
				{
					parseHost(first_part);
				}
				else
					m_StoreType = first_part;
				
				storage_parts = storage_parts.substring(first_colon + 1);
			}
			
			// A one-letter part is not treated as a store type, and a store type already found is
			// kept, so for "C:" the root keeps its colon and becomes "C:".
			if (colon_count >= 1)
			{
				// find next colon
				int second_colon = storage_parts.indexOf(':');
				String second_part = storage_parts.substring(0, second_colon);
				// see if it is larger than just a letter, if was already found, then it is the root
				if (second_part.length() > 1 && m_StoreType == null)
				{
					m_StoreType = second_part;
					storage_parts = storage_parts.substring(second_colon + 1);
				}
			}
			
			m_Root = storage_parts;
		}
		
		// Adding 1 keeps the second slash of "//", so the folder path starts with "/".
		String path_parts = m_URI.substring(storage_delimiter + 1);
		int lastslash = path_parts.lastIndexOf('/');
		m_FolderPath = path_parts.substring(0, lastslash + 1);
		m_Name = path_parts.substring(lastslash + 1);
	}
	
	public void parseHost(String sz_portal_parts)
	{
		int first_dot = sz_portal_parts.indexOf('.');
		if (first_dot == -1)
			m_PortalID = Integer.parseInt(sz_portal_parts);
		else
		{
			m_PortalID = Integer.parseInt(sz_portal_parts.substring(0, first_dot));
			
			// look for second part (host)
			
			String sz_host_parts = sz_portal_parts.substring(first_dot + 1);
			int second_dot = sz_host_parts.indexOf('.');
			if (second_dot == -1)
				m_HostID = Integer.parseInt(sz_host_parts);
			else
			{
				m_HostID = Integer.parseInt(sz_host_parts.substring(0, second_dot));
				
				// look for third part (session)
				
				String sz_session_parts = sz_host_parts.substring(second_dot + 1);
				int third_dot = sz_session_parts.indexOf('.');
				if (third_dot == -1)
					m_SessionID = Integer.parseInt(sz_session_parts);
				else
					m_SessionID = Integer.parseInt(sz_session_parts.substring(0, third_dot));
			}
		}
	}
	
	/**
	 * Counts every ':' by searching again one past each match, and returns early when a match was
	 * the last character.
	 */
	public int countColon(String path)
	{
		int pos = 0;
		int count = 0;
		int len = path.length();
		
		while (true)
		{
			if ((pos = path.indexOf(':', pos)) == -1)
				return count;
			else
			{
				count++;
				pos++;
				if (pos >= len)
					return count;
			}
		}
	}
	
	public boolean contains(OEntityPath path)
	{
		return true;
	}
	
	public boolean equals(OEntityPath path)
	{
		return false;
	}
	
	public byte[] getAsBytes() throws Exception
	{
		return null;
	}
	
	public InputStream getAsInputStream() throws Exception
	{
		return new ByteArrayInputStream(getAsBytes());
	}
	
	public Reader getAsReader() throws Exception
	{
		return new InputStreamReader(getAsInputStream());
	}
	
	public XMLCursor getAsXMLCursor() throws Exception
	{
		return null;
	}
	
	/**
	 * Ids are written only when greater than zero. The root's trailing slash is dropped before
	 * "//", and the folder's leading slash is removed, so the fields parsed from
	 * "~12.3:mail:C//inbox/a.vcard" rebuild that same string.
	 */
	public String getURI()
	{
		String current_uri = "";
		if (m_PortalID > 0)
			current_uri = "~" + m_PortalID;
		
		if (m_HostID > 0)
			current_uri += "." + m_HostID;
		
		if (m_SessionID > 0)
			current_uri += "." + m_SessionID;
		
		if (current_uri.length() > 0)
			current_uri += ":";
		
		if (m_StoreType != null)
			current_uri += m_StoreType;
		
		if (current_uri.length() > 0)
			current_uri += ":";
		
		if (m_Root != null)
		{
			current_uri += m_Root;
			if (current_uri.endsWith("/"))
			{
				int len = current_uri.length();
				current_uri = current_uri.substring(0, len - 1);
			}
			current_uri += "//";
		}
		
		if (m_FolderPath != null)
		{
			String temp_path;
			if (m_FolderPath.startsWith("/"))
				temp_path = m_FolderPath.substring(1);
			else
				temp_path = m_FolderPath;
			
			current_uri += temp_path;
		}
		
		if (m_Name != null)
			current_uri += m_Name;
			
		return current_uri;
	}
}
