/*
 * Build result, pointing to its status record and listing reported tool errors.
 */
package com.welrovex.network;

import java.util.ArrayList;

public class OBuildResult extends XMLEntity
{
    public int m_BuildResultID;
    public ORef<OBuildStatus> m_BuildStatus;
    public ArrayList<ORef<OToolError>> m_ToolErrors;
}
