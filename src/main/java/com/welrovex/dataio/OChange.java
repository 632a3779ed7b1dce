package com.welrovex.dataio;

import com.welrovex.xml.XMLCursor;

/**
 * Holds a cursor on one element of the change log reply. Handlers turn it into their own IChange
 * in onMakeChange.
 */
public class OChange implements IChange {

    private XMLCursor m_Cursor;
    
    /**
     * Returns the m_Cursor.
     * @return Returns the m_Cursor.
     */
    public XMLCursor getXMLCursor() {
        return m_Cursor;
    }
    /**
     * @param cursor The cursor to set.
     */
    public void setXMLCursor(XMLCursor cursor) {
        m_Cursor = cursor;
    }
    /* (non-Javadoc)
     * @see com.welrovex.dataio.IChange#getKey()
     */
    @Override
    public String getKey() {
        return null;
    }
    /* (non-Javadoc)
     * @see com.welrovex.dataio.IChange#fromXML()
     */
    @Override
    public void fromXML() throws Exception {
        
    }

}
