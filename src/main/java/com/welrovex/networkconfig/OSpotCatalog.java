/*
 * Collects one OSpot per Spot child of the given node into m_Spots in document order; other
 * elements and non-element nodes are passed over.
 */
package com.welrovex.networkconfig;

import com.welrovex.xml.XMLCursor;

import java.util.ArrayList;

public class OSpotCatalog
{
    ArrayList<OSpot> m_Spots = new ArrayList<OSpot>();
    
    public void fromXML(XMLCursor cursor) throws Exception
    {
        XMLCursor spotCursor = cursor.getChild(0);
        while (!spotCursor.isNull())
        {
            if (spotCursor.isElement())
            {
                if (spotCursor.getElementNameString().equals("Spot"))
                {
                    OSpot spot = new OSpot();
                    // If OSpot.fromXML throws, add is never reached for that spot and the
                    // exception leaves this method.
                    spot.fromXML(spotCursor.newClone());
                    m_Spots.add(spot);
                }
            }
            
            spotCursor.gotoNextSibling();
        }
    }
}
