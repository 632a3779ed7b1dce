package com.jalladex.generator;

import com.welrovex.xml.XMLCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * One service's bulletin, read from the direct children of its root element: ServiceName, Date,
 * any number of ProgramItem, NewsItem, EventItem, MissionItem and PrayerItem in document order,
 * one Missions and one ProgramTeam. The lists are never null; absent single values stay null.
 */
public class OBulletin {
    String m_ServiceName;
    String m_Date;
    List<OProgramItem> m_ProgramItems = new ArrayList<>();
    List<ONewsItem> m_NewsItems = new ArrayList<>();
    List<OEventItem> m_EventItems = new ArrayList<>();
    List<OMissionItem> m_MissionItems = new ArrayList<>();
    List<OPrayerItem> m_PrayerItems = new ArrayList<>();
    OMissions m_Missions;
    OProgramTeam m_ProgramTeam;

    public void readFromXML(XMLCursor root) throws Exception
    {
        XMLCursor child = root.getChild(0);
        while(!child.isNull())
        {
            if(child.isElement())
            {
                String name = child.getElementNameString();
                if(name.equals("ServiceName"))
                {
                    m_ServiceName = child.getElementStringValue();
                }else if(name.equals("Date"))
                {
                    m_Date = child.getElementStringValue();
                }else if(name.equals("ProgramItem"))
                {
                    OProgramItem item = new OProgramItem();
                    item.readFromXML(child.newClone());
                    m_ProgramItems.add(item);
                }else if(name.equals("NewsItem"))
                {
                    ONewsItem item = new ONewsItem();
                    item.readFromXML(child.newClone());
                    m_NewsItems.add(item);
                }else if(name.equals("EventItem"))
                {
                    OEventItem item = new OEventItem();
                    item.readFromXML(child.newClone());
                    m_EventItems.add(item);
                }else if(name.equals("MissionItem"))
                {
                    OMissionItem item = new OMissionItem();
                    item.readFromXML(child.newClone());
                    m_MissionItems.add(item);
                }else if(name.equals("PrayerItem"))
                {
                    OPrayerItem item = new OPrayerItem();
                    item.readFromXML(child.newClone());
                    m_PrayerItems.add(item);
                }else if(name.equals("Missions"))
                {
                    m_Missions = new OMissions();
                    m_Missions.readFromXML(child.newClone());
                }else if(name.equals("ProgramTeam"))
                {
                    m_ProgramTeam = new OProgramTeam();
                    m_ProgramTeam.readFromXML(child.newClone());
                }
            }
            child.gotoNextSibling();
        }
    }
}
