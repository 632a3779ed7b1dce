/*
 * Pad entry that holds an FTP server URL and pad identifiers.
 */
package com.welrovex.network;

    public class OFTPPad extends XMLEntity
    {
        public int m_IxlaLixID;
        public int m_PadID;
        public String m_FTPServerURL;
        
        public OFTPPad(){
            // The URL field is set to the literal "URL", so it is non-null right after
            // construction.
            m_FTPServerURL = "URL";
        }
    }
