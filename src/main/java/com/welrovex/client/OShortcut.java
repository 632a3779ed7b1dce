package com.welrovex.client;

//////////////////////////////////////////////////
// Shortcut properties are:
// m_Path (string)
// m_TargetPath (string)
// m_Description (string)
// m_IconPath (string)
// m_IconRsrc (string)
///////////////////////////////////////////////////

public class OShortcut
{
    public String m_Path;
    public String m_TargetPath;
    public String m_Description;
    public String m_IconPath;
    public String m_IconRsrc;
}
