/*
 * Holds the people serving in a service: one person each for presider, worship leader, media,
 * video and slide operator, plus a list of ushers. readFromXML scans the children of the given
 * node and hands each recognised child to a new OPerson, which reads that child's own
 * sub-elements.
 */
package com.jalladex.generator;

import com.welrovex.xml.XMLCursor;

import java.util.ArrayList;

public class OProgramTeam {
    OPerson m_Presider;
    OPerson m_WorshipLeader;
    OPerson m_Media;
    OPerson m_Video;
    OPerson m_SlideOperator;
    /**
     * Created empty in the constructor so readFromXML can append without a null check; each Usher
     * element adds one entry, and duplicates are kept.
     */
    ArrayList<OPerson> m_Ushers;

    public OProgramTeam()
    {
        m_Ushers = new ArrayList<>();
    }

    public void readFromXML(XMLCursor root) throws Exception
    {
        XMLCursor child = root.getChild(0);
        while(!child.isNull())
        {
            if((child.isElement()))
            {
                if (child.getElementNameString().equals("Presider"))
                {
                    // A repeated single-role element replaces the earlier person, unlike Usher,
                    // which accumulates.
                    m_Presider = new OPerson();
                    m_Presider.readFromXML(child.newClone());

                } else if (child.getElementNameString().equals("WorshipLeader"))
                {
                    m_WorshipLeader = new OPerson();
                    m_WorshipLeader.readFromXML(child.newClone());

                }else if (child.getElementNameString().equals("Media"))
                {
                    m_Media = new OPerson();
                    m_Media.readFromXML(child.newClone());
                }
                else if (child.getElementNameString().equals("SlidesOperator"))
                {
                    // The element matched here is named SlidesOperator, with an s, while the field
                    // is m_SlideOperator.
                    m_SlideOperator = new OPerson();
                    m_SlideOperator.readFromXML(child.newClone());
                }
                else if (child.getElementNameString().equals("Usher"))
                {
                    OPerson usher = new OPerson();
                    usher.readFromXML(child.newClone());
                    m_Ushers.add(usher);
                } else if (child.getElementNameString().equals("Video"))
                {
                    m_Video = new OPerson();
                    m_Video.readFromXML(child.newClone());
                }
            }
            child.gotoNextSibling();
        }

    }

}
