/*
 * Merges two XML documents, writing changes from the second (update) document into the first
 * (original) and returning the original re-serialized. merge loads both streams into ODOM trees
 * and hands their root cursors to updateNode. updateNode returns early when areEqual finds the two
 * subtrees equivalent. Otherwise it applies the element's select rule: replace the original, keep
 * it, insert the update as a sibling with a fresh identity, or recurse into attributes and
 * children. Four maps keyed by element name id hold the equality, identity, text and select rules,
 * each with a default when unset. m_LastSync is compared with LastModified properties in the
 * conflict cases, so it should be set before merge is called.
 */
package com.welrovex.sync;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.XMLWriter;
import com.welrovex.xml.WelroVexNameSpace;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class OXMLMergerManager extends OMergerManager
{
	/**
	 * Equality rules decide whether an element's children are paired by their order under the
	 * parent or by their identity.
	 */
	public static final int				POSITION_EQUALITY = 0;
	public static final int				IDENTITY_EQUALITY = 1;
	
	/**
	 * Identity rules tell getIdentity and setIdentity where a node's identity lives: a Name or ID
	 * property child, or a name or id attribute.
	 */
	public static final int				NAME_PROPERTY_IDENTITY = 0;
	public static final int				ID_PROPERTY_IDENTITY = 1;
	public static final int				NAME_ATTRIBUTE_IDENTITY = 2;
	public static final int				ID_ATTRIBUTE_IDENTITY = 3;
	
	/**
	 * Text rules for text children: compare trimmed, treat as empty, or compare exactly as
	 * written.
	 */
	public static final int				TRIM_TEXT = 0;
	public static final int				IGNORE_TEXT = 1;
	public static final int				PRESERVE_TEXT = 2;
	
	/**
	 * Select rules decide how updateNode resolves an element that differs between the two
	 * documents; the two IF_BOTH_MODIFIED variants test a LastModified property against
	 * m_LastSync.
	 */
	public static final int				SELECT_UPDATE = 0;
	public static final int				SELECT_ORIGINAL = 1;
	public static final int				RENAME_UPDATE = 2;
	public static final int				RENAME_ORIGINAL = 3;
	public static final int				SELECT_UPDATE_RENAME_ORIGINAL_IF_BOTH_MODIFIED = 4;
	public static final int				SELECT_ORIGINAL_RENAME_UPDATE_IF_BOTH_MODIFIED = 5;
	public static final int				MERGE = 6;
	
	/**
	 * m_LastSync is read by updateNode in the conflict cases; m_ThisSync is only assigned, by
	 * setThisSync.
	 */
	long						m_LastSync;
	long						m_ThisSync;
	
	/**
	 * Each map goes from a boxed element name id to a boxed rule constant; setting a rule again
	 * for the same id replaces the earlier one.
	 */
	HashMap						m_EqualityRules = new HashMap();
	HashMap						m_IdentityRules = new HashMap();
	HashMap						m_TextRules = new HashMap();
	HashMap						m_SelectRules = new HashMap();
	
	
	@Override
	public void readProfile(XMLCursor profile) throws Exception
	{
		
	}
	
	public void setLastSync(long lastsync)
	{
		m_LastSync = lastsync;
	}
	
	public void setThisSync(long thissync)
	{
		m_ThisSync = thissync;
	}
	
	public void setEqualityRule(int elementid, int equality_rule)
	{
		m_EqualityRules.put(new Integer(elementid), new Integer(equality_rule));
	}
	
	/**
	 * Elements with no stored rule get POSITION_EQUALITY.
	 */
	public int getEqualityRule(int elementid)
	{
		Integer		i = (Integer)m_EqualityRules.get(new Integer(elementid));
		if (i == null) {
			return (POSITION_EQUALITY);
		}
		return (i.intValue());
	}
	
	public void setIdentityRule(int elementid, int identity_rule)
	{
		m_IdentityRules.put(new Integer(elementid), new Integer(identity_rule));
	}
	
	/**
	 * Elements with no stored rule get NAME_PROPERTY_IDENTITY, which reads the Name property.
	 */
	public int getIdentityRule(int elementid)
	{
		Integer		i = (Integer)m_IdentityRules.get(new Integer(elementid));
		if (i == null) {
			return (NAME_PROPERTY_IDENTITY);
		}
		return (i.intValue());
	}
	
	public void setTextRule(int elementid, int text_handling_rule)
	{
		m_TextRules.put(new Integer(elementid), new Integer(text_handling_rule));
	}
	
	/**
	 * Elements with no stored rule get TRIM_TEXT.
	 */
	public int getTextRule(int elementid)
	{
		Integer		i = (Integer)m_TextRules.get(new Integer(elementid));
		if (i == null) {
			return (TRIM_TEXT);
		}
		return (i.intValue());
	}
	
	public void setSelectRule(int elementid, int select_rule)
	{
		m_SelectRules.put(new Integer(elementid), new Integer(select_rule));
	}
	
	/**
	 * Elements with no stored rule get SELECT_UPDATE, so an unconfigured element that differs is
	 * replaced outright by the update.
	 */
	public int getSelectRule(int elementid)
	{
		Integer		i = (Integer)m_SelectRules.get(new Integer(elementid));
		if (i == null) {
			return (SELECT_UPDATE);
		}
		return (i.intValue());
	}
	
	/**
	 * file1 is the original and receives every change; file2 is only read. The result is the
	 * serialized first tree, and load or write failures propagate to the caller.
	 */
	@Override
	public byte[] merge(InputStream file1, InputStream file2) throws Exception
	{
		ODOM				dom1 = new ODOM();
		dom1.load(file1);
		XMLCursor			node1 = dom1.newCursor();
		ODOM				dom2 = new ODOM();
		dom2.load(file2);
		XMLCursor			node2 = dom2.newCursor();
		updateNode(node1, node2);
		ByteArrayOutputStream	out = new ByteArrayOutputStream();
		XMLWriter			writer = new XMLWriter(out);
		writer.writeDocument(node1);
		writer.close();
		return (out.toByteArray());
	}
	
	/**
	 * Parent and sibling order are captured before anything changes, because the rename cases
	 * insert the update next to node1 by position.
	 */
	public void updateNode(XMLCursor node1, XMLCursor node2) throws Exception
	{
		XMLCursor 			parent = node1.getParent();
		int					sibling_order = node1.getSiblingOrder();
		
		// Equivalent subtrees need no change under any select rule.
		if (areEqual(node1, node2)) {
			return;
		}
		
		int					select_rule = getSelectRule(node1.getElementNameID());
		switch (select_rule)
		{
			case SELECT_UPDATE:
				node1.setElement(node2);
				break;
				
			case SELECT_ORIGINAL:
				break;
				
			case RENAME_UPDATE:
				// The update copy goes directly after the original and then gets a fresh identity,
				// so both versions stay under the parent.
				parent.insertChild(sibling_order + 1, node2);
				XMLCursor		clone = parent.getChild(sibling_order + 1);
				newIdentity(clone);
				break;
				
			case RENAME_ORIGINAL:
				// Inserting at node1's own position puts the update before the original, and the
				// original is the one given a fresh identity.
				parent.insertChild(sibling_order, node2);
				newIdentity(node1);
				break;
				
			case SELECT_UPDATE_RENAME_ORIGINAL_IF_BOTH_MODIFIED:
				// The original's LastModified is parsed here; a missing property makes
				// Long.parseLong throw NumberFormatException. A value newer than the last sync
				// means both sides changed, so the original is kept under a new identity.
				// Otherwise it is simply replaced.
				String		last_modified_str = getNodeProperty(node1, "LastModified");
				long		last_modified = Long.parseLong(last_modified_str);
				if (last_modified > m_LastSync) {
					parent.insertChild(sibling_order, node2);
					newIdentity(node1);
				}
				else {
					node1.setElement(node2);
				}
				break;
				
			case SELECT_ORIGINAL_RENAME_UPDATE_IF_BOTH_MODIFIED:
				// Here the update's LastModified is tested. When it is newer than the last sync,
				// the update is added after the original under a new identity; otherwise nothing
				// changes and the original wins.
				last_modified_str = getNodeProperty(node2, "LastModified");
				last_modified = Long.parseLong(last_modified_str);
				if (last_modified > m_LastSync) {
					parent.insertChild(sibling_order + 1, node2);
					clone = parent.getChild(sibling_order + 1);
					newIdentity(clone);
				}
				break;
				
			// Attributes are copied over first, then children are reconciled per the equality
			// rule. An equality value other than the two constants leaves the children untouched.
			case MERGE:
				updateAttributes(node1, node2);
				int				elementid1 = node1.getElementNameID();
				int				equality_rule = getEqualityRule(elementid1);
				if (equality_rule == POSITION_EQUALITY) {
					updateChildrenByPosition(node1, node2);
				}
				else if (equality_rule == IDENTITY_EQUALITY) {
					updateChildrenByIdentity(node1, node2);
				}
				break;
		}
	} // updateNode

	/**
	 * Nodes match only when they share an element name and the identity rule gives non-null, equal
	 * strings for both. A missing identity never matches, not even another missing one.
	 */
	private boolean haveSameIdentity(XMLCursor node1, XMLCursor node2) throws Exception
	{
		int					element_nameid1 = node1.getElementNameID();
		int					element_nameid2 = node2.getElementNameID();
		if (element_nameid1 != element_nameid2) {
			return (false);
		}
		
		int					identity_rule = getIdentityRule(element_nameid1);
		String				id1 = getIdentity(node1, identity_rule);
		String				id2 = getIdentity(node2, identity_rule);
		if ((id1 == null) || (id2 == null)) {
			return (false);
		}
		return (id1.equals(id2));
	}
	
	/**
	 * Equivalence test used to skip unchanged subtrees. It requires the same element name, the
	 * same attributes with equal values, and children that compare equal under the element's
	 * equality and text rules.
	 */
	private boolean areEqual(XMLCursor node1, XMLCursor node2) throws Exception
	{
		int			elementid1 = node1.getElementNameID();
		int			elementid2 = node2.getElementNameID();
		if (elementid1 != elementid2) {
			return (false);
		}
		
		// Equal counts plus every node1 attribute being found in node2 with the same value means
		// the attribute sets agree, whatever their order.
		int			attrib_count1 = node1.getAttributeCount();
		int			attrib_count2 = node2.getAttributeCount();
		if (attrib_count1 != attrib_count2) {
			return (false);
		}
		
		for (int i=0; i<attrib_count1; i++)
		{
			XMLCursor		attrib1 = node1.getAttributeByOrder(i);
			int				attribid1 = attrib1.getAttributeNameID();
			String			value1 = attrib1.getAttributeStringValue();
			String			value2 = node2.getAttributeStringValue(attribid1);
			if (value2 == null) {
				return (false);
			}
			if (!value1.equals(value2)) {
				return (false);
			}
		}
		
		int				equality_rule = getEqualityRule(elementid1);
		int				text_rule = getTextRule(elementid1);
		
		// Positional walk that advances both cursors in step. Text is compared per the text rule,
		// and elements recursively. Example under TRIM_TEXT: node1 children "  \n", <a/> against
		// node2 child <a/>. The whitespace trims to "", is skipped on node1's side, and then the
		// two <a/> compare equal.
		if (equality_rule == POSITION_EQUALITY) {
			XMLCursor		child1 = node1.getChild(0);
			XMLCursor		child2 = node2.getChild(0);
			while ((!child1.isNull()) && (!child2.isNull()))
			{
				if (child1.isText()) 
				{
					String		text1 = child1.getTextStringValue();
					if (text_rule == TRIM_TEXT) {
						text1 = text1.trim();
					}
					else if (text_rule == IGNORE_TEXT) {
						text1 = "";
					}
					// When the update side has no text opposite the original's text, the
					// original's text is skipped only if it trims to empty (TRIM) or text is
					// ignored. Preserved text here is a mismatch.
					if (!child2.isText()) {
						if (text_rule == TRIM_TEXT) {
							if (text1.equals("")) {
								child1.gotoNextSibling();
								continue;
							}
							return (false);
						}
						else if (text_rule == IGNORE_TEXT) {
							child1.gotoNextSibling();
							continue;
						}
						else {
							return (false);
						}
					}
					
					String		text2 = child2.getTextStringValue();
					if (text_rule == TRIM_TEXT) {
						text2 = text2.trim();
						if (!text1.equals(text2)) {
							return (false);
						}
						child1.gotoNextSibling();
						child2.gotoNextSibling();
					}
					else if (text_rule == IGNORE_TEXT) {
						child1.gotoNextSibling();
						child2.gotoNextSibling();
					}
					else {
						if (!text1.equals(text2)) {
							return (false);
						}
						child1.gotoNextSibling();
						child2.gotoNextSibling();
					}
				}
				else {
					if (!areEqual(child1, child2))	 {
						return (false);
					}
					child1.gotoNextSibling();
					child2.gotoNextSibling();
				}
			}
			// When one side runs out first, the leftovers may be at most one trailing text node,
			// and only if text is ignored or it trims to empty. If both sides end together,
			// control reaches the final true.
			if ((child1.isNull()) && (!child2.isNull())) {
				if (!child2.isText()) {
					return (false);
				}
				if (!child2.getNextSibling().isNull()) {
					return (false);
				}
				if (text_rule == IGNORE_TEXT) {
					return (true);
				}
				else if (text_rule == PRESERVE_TEXT) {
					return (false);
				}
				String		text2 = child2.getTextStringValue();
				text2 = text2.trim();
				return (text2.equals(""));
			}
			else if ((!child1.isNull()) && (child2.isNull())) {
				if (!child1.isText()) {
					return (false);
				}
				if (!child1.getNextSibling().isNull()) {
					return (false);
				}
				if (text_rule == IGNORE_TEXT) {
					return (true);
				}
				else if (text_rule == PRESERVE_TEXT) {
					return (false);
				}
				String		text1 = child1.getTextStringValue();
				text1 = text1.trim();
				return (text1.equals(""));
			}
		}
		else {
			// Identity comparison first counts element children on each side, so differing counts
			// are unequal whatever the order.
			int				element_count1 = 0;
			int				element_count2 = 0;
			
			XMLCursor		child1 = node1.getChild(0);
			while (!child1.isNull())
			{
				if (child1.isElement()) {
					element_count1++;
				}
				child1.gotoNextSibling();
			}
			XMLCursor		child2 = node2.getChild(0);
			while (!child2.isNull())
			{
				if (child2.isElement()) {
					element_count2++;
				}
				child2.gotoNextSibling();
			}
			if (element_count1 != element_count2) {
				return (false);
			}
			
			// Each child this loop tests must find a node2 child with the same identity that also
			// compares equal. A same-identity child that differs makes the whole comparison false
			// immediately.
			child1 = node1.getChild(0);
			while (!child1.isNull())
			{
				if (!child1.isElement()) {
					boolean		equal = false;
					child2 = node2.getChild(0);
					while (!child2.isNull())
					{	
						if (child2.isElement()) {
							child2.gotoNextSibling();
							continue;
						}
						if (haveSameIdentity(child1, child2))
						{
							if (areEqual(child1, child2)) {
								equal = true;
								break;
							}
							else {
								return (false);
							}
						}
						child2.gotoNextSibling();
					}
					if (!equal) {
						return (false);
					}
				}
				child1.gotoNextSibling();
			}
		}
		return (true);
	}

	/**
	 * Every update attribute overwrites or adds the same-named attribute on node1. Attributes
	 * present only on node1 remain, so merging never deletes attributes.
	 */
	private void updateAttributes(XMLCursor node1, XMLCursor node2) throws Exception
	{
		int				n = node2.getAttributeCount();
		for (int i=0; i<n; i++)
		{
			XMLCursor	attrib = node2.getAttributeByOrder(i);
			int			attrib_id = attrib.getAttributeNameID();
			String		attrib_value = attrib.getAttributeStringValue();
			node1.setAttributeStringValue(attrib_id, attrib_value);
		}
	}
	
	/**
	 * Pairs children by position and recurses into element pairs, so each child applies its own
	 * select rule.
	 */
	private void updateChildrenByPosition(XMLCursor node1, XMLCursor node2) throws Exception
	{
		int					elementid1 = node1.getElementNameID();
		int					text_rule = getTextRule(elementid1);
		
		XMLCursor			child1 = node1.getChild(0);
		XMLCursor			child2 = node2.getChild(0);
		XMLCursor			parent = child1.getParent();
		while ((!child1.isNull()) && (!child2.isNull()))
		{
			if (child1.isText())
			{
				String		text1 = child1.getTextStringValue();
				if (text_rule == TRIM_TEXT) {
					text1 = text1.trim();
				}
				else if (text_rule == IGNORE_TEXT) {
					text1 = "";
				}
				// Original text opposite non-text update content is stepped over alone, so the
				// update child is paired with the next original child.
				if (!child2.isText()) {
					child1.gotoNextSibling();
					continue;
				}
				String		text2 = child2.getTextStringValue();
				if (text_rule == TRIM_TEXT) {
					text2 = text2.trim();
				}
				else if (text_rule == IGNORE_TEXT) {
					text2 = "";
				}
				// The text's position is taken before child1 advances. When the compared texts
				// differ, the update's text child is set at that position.
				int			textpos = child1.getSiblingOrder();
				child1.gotoNextSibling();
				if (!text1.equals(text2)) {
					parent.setChild(textpos, child2);
				}
				child2.gotoNextSibling();
				continue;
			}
			updateNode(child1, child2);
			child1.gotoNextSibling();
			child2.gotoNextSibling();
		}
		// Update children left over once the original runs out are appended at the end; surplus
		// original children are kept.
		while (!child2.isNull()) {
			parent.insertChild(parent.getChildCount(), child2);
			child2.gotoNextSibling();
		}
	} // updateChildrenByPosition
	
	/**
	 * For each candidate update child, the first original child with the same identity is merged
	 * with it via updateNode. Update children with no match are appended to node1's children.
	 */
	private void updateChildrenByIdentity(XMLCursor node1, XMLCursor node2) throws Exception
	{
		XMLCursor			child2 = node2.getChild(0);
		while (!child2.isNull())
		{
			if (!child2.isElement())
			{
				boolean		found_match = false;
				XMLCursor	child1 = node1.getChild(0);
				while (!child1.isNull())
				{
					if (!child1.isElement())
					{
						if (haveSameIdentity(child1, child2))
						{
							found_match = true;
							updateNode(child1, child2);
							break;
						}
					}
					child1.gotoNextSibling();
				}
				if (!found_match) {
					node1.insertChild(node1.getChildCount(), child2);
				}
			}
			child2.gotoNextSibling();
		}
	}
	
	/**
	 * Gives a node an identity unused by its siblings. Numeric rules start at 0 and take one more
	 * than the largest sibling id: siblings 3 and 7 give 8. Name rules start from the node's
	 * identity plus "_backup", and each sibling identity that starts with the current candidate
	 * becomes the candidate plus "_backup". For example, "Report" beside "Report_backup" becomes
	 * "Report_backup_backup".
	 */
	private void newIdentity(XMLCursor node) throws Exception
	{
		XMLCursor		parent = node.getParent();
		int				elementid = node.getElementNameID();
		int				identity_rule = getIdentityRule(elementid);
		int				newid = 0;
		String			newname = "";
		int				node_sibling_order = node.getSiblingOrder();
		
		if ((identity_rule == ID_ATTRIBUTE_IDENTITY) || (identity_rule == ID_PROPERTY_IDENTITY)) {
			newid = 0;
		}
		else {
			newname = getIdentity(node, identity_rule) + "_backup";
		}
		
		int				sibling_order = 0;
		XMLCursor		child = parent.getChild(0);
		while (!child.isNull())
		{
			// The running position counter lets the walk skip the node being renamed, so its own
			// identity never raises the result.
			if (sibling_order == node_sibling_order) {
				sibling_order++;
			}
			else {
				sibling_order++;
				if (!child.isElement()) {
					child.gotoNextSibling();
					continue;
				}
				String		identity = getIdentity(child, identity_rule);
				if ((identity_rule == ID_ATTRIBUTE_IDENTITY) || (identity_rule == ID_PROPERTY_IDENTITY))
				{
					// A sibling whose identity is not a decimal integer makes Integer.parseInt
					// throw NumberFormatException.
					int		id = Integer.parseInt(identity);
					if (id >= newid) {
						newid = id + 1;
					}
				}
				else {
					if (identity.startsWith(newname)) {
						newname = identity + "_backup";
					}
				}
			}
			child.gotoNextSibling();
		}
		
		if ((identity_rule == ID_ATTRIBUTE_IDENTITY) || (identity_rule == ID_PROPERTY_IDENTITY)) {
			setIdentity(node, identity_rule, Integer.toString(newid));
		}
		else {
			setIdentity(node, identity_rule, newname);
		}
	}

	/**
	 * Any rule value other than the three tested falls through to the Name property, as
	 * NAME_PROPERTY_IDENTITY does. getNodeProperty returns null when no matching property exists.
	 */
	private String getIdentity(XMLCursor node, int identity_rule) throws Exception
	{
		if (identity_rule == ID_ATTRIBUTE_IDENTITY) {
			return (node.getAttributeStringValue(WelroVexNameSpace.NM_id));
		}
		else if (identity_rule == NAME_ATTRIBUTE_IDENTITY) {
			return (node.getAttributeStringValue(WelroVexNameSpace.NM_name));
		}
		else if (identity_rule == ID_PROPERTY_IDENTITY) {
			return (getNodeProperty(node, "ID"));
		}
		return (getNodeProperty(node, "Name"));
	}
	
	/**
	 * For the property rules, only an existing property child is rewritten; setNodeProperty adds
	 * none, so a node without one is left as it was.
	 */
	private void setIdentity(XMLCursor node, int identity_rule, String identity) throws Exception
	{
		if (identity_rule == ID_ATTRIBUTE_IDENTITY) {
			node.setAttributeStringValue(WelroVexNameSpace.NM_id, identity);
		}
		else if (identity_rule == NAME_ATTRIBUTE_IDENTITY) {
			node.setAttributeStringValue(WelroVexNameSpace.NM_name, identity);
		}
		else if (identity_rule == ID_PROPERTY_IDENTITY) {
			setNodeProperty(node, "ID", identity);
		}
		else {
			setNodeProperty(node, "Name", identity);
		}
	}
	
	/**
	 * Returns the value attribute of the first property child whose name attribute equals prop, or
	 * null when none matches.
	 */
	private String getNodeProperty(XMLCursor node, String prop) throws Exception
	{
		XMLCursor		child = node.getChild(0);
		while (!child.isNull())
		{
			if (!child.isElement())
			{
				int		elementid = child.getElementNameID();
				if (elementid == WelroVexNameSpace.NM_property)
				{
					String		name = child.getAttributeStringValue(WelroVexNameSpace.NM_name);
					String		value = child.getAttributeStringValue(WelroVexNameSpace.NM_value);
					if ((name != null) && (name.equals(prop))) {
						return (value);
					}
				}
			}
			child.gotoNextSibling();
		}
		return (null);
	}
	
	/**
	 * Overwrites the value of the first property child named prop; when none matches, nothing is
	 * written.
	 */
	private void setNodeProperty(XMLCursor node, String prop, String value) throws Exception
	{
		XMLCursor		child = node.getChild(0);
		while (!child.isNull())
		{
			if (!child.isElement())
			{
				int		elementid = child.getElementNameID();
				if (elementid == WelroVexNameSpace.NM_property)
				{
					String		name = child.getAttributeStringValue(WelroVexNameSpace.NM_name);
					if ((name != null) && (name.equals(prop)))
					{
						child.setAttributeStringValue(WelroVexNameSpace.NM_value, value);
						return;
					}
				}
			}
			child.gotoNextSibling();
		}
	}

}
