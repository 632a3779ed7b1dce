/*
 * Build tool error with timestamp, build status, module and builder names, two EToolError codes, a
 * description and the OCodePoint references it concerns.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OToolError extends XMLEntity
{
    public int m_ToolErrorID;
    public long m_Timestamp;
    public EBuildStatus m_BuildStatus;
    public String m_Module;
    public String m_Builder;
    public EToolError m_CommonError;
    public EToolError m_ToolSpecificError;
    public String m_Description;
    public ArrayList<ORef<OCodePoint>> m_CodePoints;
    
}
