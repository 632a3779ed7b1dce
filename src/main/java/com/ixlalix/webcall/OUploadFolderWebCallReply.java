/*
 * Holds a status and an error message; the upload agent sets SUCCESS, or FAIL together with the
 * exception message.
 */
package com.ixlalix.webcall;

public class OUploadFolderWebCallReply
{
    String m_Status;
    String m_ErrorMessage;
    
    public String getStatus()
    {
        return m_Status;
    }
    
    public void setStatus(String status)
    {
        m_Status = status;
    }
    
    public String getErrorMessage()
    {
        return m_ErrorMessage;
    }
    
    public void setErrorMessage(String errormessage)
    {
        m_ErrorMessage = errormessage;
    }
}
