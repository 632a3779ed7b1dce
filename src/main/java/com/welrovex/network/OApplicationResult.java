/*
 * One application result, pointing to its status record and listing the errors it collected.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OApplicationResult extends XMLEntity
{
    public int m_ApplicationResultID;


    public ORef<OApplicationStatus> m_ApplicationStatus;
    public ArrayList<ORef<OApplicationError>> m_ApplicationErrors; 
    
}
