package com.welrovex.dataio;

/**
 * Pairs a change log source URL with its schema. Both fields are package-visible and stay null
 * after the no-argument constructor.
 */
public class OChangeLogSpec {

    String m_SourceURL;
    String m_Schema;
    
    public OChangeLogSpec() {
        
    }
    
    public OChangeLogSpec(String sourceurl,
                          String schema) {
        m_SourceURL=sourceurl;
        m_Schema=schema;
    }
    
    /**
     * Returns the m_SourceURL.
     * @return Returns the m_SourceURL.
     */
    public String getSourceURL() {
        return m_SourceURL;
    }
    /**
     * @param sourceurl The sourceurl to set.
     */
    public void setSourceURL(String sourceurl) {
        m_SourceURL = sourceurl;
    }
    /**
     * Returns the m_Schema.
     * @return Returns the m_Schema.
     */
    public String getSchema() {
        return m_Schema;
    }
    /**
     * @param schema The schema to set.
     */
    public void setSchema(String schema) {
        m_Schema = schema;
    }
}
