/*
 * Models one mailing list as a name plus an ordered list of recipient strings, and converts it to
 * and from XML. fromXML fills the fields from the children of the cursor it is given. toXML writes
 * the same Name, Recipients and Recipient elements that fromXML reads, wrapped in a MailingList
 * element.
 */
package com.welrovex.mailinglist;

import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.XMLWriter;

import java.util.ArrayList;
import java.util.List;

public class OMailingList {

	String m_Name;
	/**
	 * Insertion order is kept. addRecipient keeps entries unique, but setRecipients and fromXML
	 * can bring in repeats.
	 */
	List<String> m_Recipients;
	
	public OMailingList(String name) {
		m_Name = name;
		m_Recipients = new ArrayList<String>();
	}
	
	public String getName() {
		return m_Name;
	}
	
	public void setName(String name) {
		m_Name = name;
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller's edits change this mailing list.
	 */
	public List<String> getRecipients() {
		return m_Recipients;
	}
	
	public void setRecipients(List<String> recipients) {
		m_Recipients = recipients;
	}
	
	public void addRecipient(String recipient) {
		// contains uses equals, so matching is exact and case-sensitive; adding the same string
		// twice leaves one entry.
		if (!m_Recipients.contains(recipient)) {
			m_Recipients.add(recipient);
		}
	}
	
	public boolean removeRecipient(String recipient) {
		return m_Recipients.remove(recipient);
	}
	
	public void fromXML(XMLCursor cursor) throws Exception {
		XMLCursor child = cursor.getChild(0);
		while (!child.isNull()) {
			if (child.isElement()) {
				if (child.getElementNameString().equals("Name")) {
					m_Name = child.getElementStringValue();
				}
				else if (child.getElementNameString().equals("Recipients")) {
					XMLCursor recipients = child.newClone();
					XMLCursor recipient = recipients.getChild(0);
					while (!recipient.isNull()) {
						if ((recipient.isElement()) && (recipient.getElementNameString().equals("Recipient"))) {
							// Appended directly, without the contains check that addRecipient
							// makes.
							m_Recipients.add(recipient.getElementStringValue());
						}
						recipient.gotoNextSibling();
					}
				}
			}
			child.gotoNextSibling();
		}
	}
	
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<MailingList>");
		{
			sb.append("<Name>");
			{
				sb.append(XMLWriter.convertStringToXMLText(m_Name));
			}
			sb.append("</Name>");
			sb.append("<Recipients>");
			for (String recipient : m_Recipients) {
				sb.append("<Recipient>");
				{
					sb.append(XMLWriter.convertStringToXMLText(recipient));
				}
				sb.append("</Recipient>");
			}
			sb.append("</Recipients>");
		}
		sb.append("</MailingList>");
		System.out.println(sb.toString());
		return sb.toString();
	}

}
