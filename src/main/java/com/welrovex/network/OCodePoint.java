/*
 * Source location given as file, method, line number and character position.
 */
package com.welrovex.network;

public class OCodePoint extends XMLEntity
{
    public int m_CodePointID;
    public String m_File;
    public String m_Method;
    public int m_LineNumber;
    public int m_CharPosision;
}
