/*
 * Configuration result, pointing to its status record and listing its errors.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OConfigResult extends XMLEntity
{
    public int m_ConfigResultID;
    public ORef<OConfigStatus> m_ConfigStatus;    
    public ArrayList<ORef<OConfigError>> m_ConfigErrors;
}
