/*
 * Builds an OToolError holding one reference to code point 0 and prints the XML that
 * XStreamManager produces for it, as a manual check of how these entity types serialize.
 */
package com.welrovex.xstream;

import com.welrovex.network.EEntityType;
import com.welrovex.network.OCodePoint;
import com.welrovex.network.ORef;
import com.welrovex.network.OToolError;

import java.util.ArrayList;

public class TestNetworkEntities 
{
	public static void main(String args[])
	{
		OToolError toolerror = new OToolError();
		toolerror.m_CodePoints = new ArrayList<ORef<OCodePoint>>(); 
		ORef<OCodePoint> codepoint_ref = new ORef<OCodePoint>(EEntityType.CodePoint, 0);
		toolerror.m_CodePoints.add(codepoint_ref);
		
		String xml = XStreamManager.getInstance().toXML(toolerror);
		System.out.println(xml);
	}
}
