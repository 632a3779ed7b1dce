/*
 * Pairs an archive entry's name with its last-modified time.
 */
package com.welrovex.procedure;

public class OIndexEntry
{
  String m_Name; 
  long m_LastModified;
    
  OIndexEntry(String name, long last_modified)
  {
      m_Name = name;
      m_LastModified = last_modified;
  }
}
