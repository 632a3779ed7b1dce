/*
 * Converts HTML read from a Reader into an ODOM tree rooted at a "body" element, using
 * OHTMLScanner for the tokens. read pulls tokens in a loop and passes each start tag, end tag and
 * text run to the on* handlers, which act on the tag's category. Box tags open an element and move
 * the shared cursor m_Cursor into it; table tags do so only while m_TableEnabled is set. Object
 * and anchor tags add a child without moving the cursor, style tags only update m_StyleMap, and
 * tags in no category are ignored. Text is decoded by collapseEscapeSequence and placed under the
 * cursor, inside a new "p" when the cursor sits on body, while comments, processing instructions,
 * scripts and style blocks are discarded.
 */
package com.welrovex.html;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.WelroVexNameSpace;
import com.welrovex.xml.XMLCursor;
import com.welrovex.xml.XMLNameSpace;
import com.welrovex.xml.XMLNameSpaceManager;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

public class OHTMLProcessor
{
    /**
     * Container tags: onStartBoxTag appends one and moves the cursor into it, and its end tag
     * climbs back out through gotoParentOf. The table tags among them build elements only while
     * m_TableEnabled is true.
     */
    public static final String[] BOX_TAGS = {
        "blockquote",  
        "colgroup",
        "div",
        "dl",
        "h1",
        "h2",
        "h3",
        "h4",
        "h5",
        "h6",
        "li",
        "map",
        "ol",
        "p",
        "select",
        "table",
        "tbody",
        "td",
        "textarea",
        "tfoot",
        "th",
        "thead",
        "tr",
        "ul"
    };

    /**
     * Inline formatting tags never become elements; a start tag records its attributes in
     * m_StyleMap and the end tag removes the entry, while the text inside flows into the current
     * element.
     */
    public static final String[] STYLE_TAGS = {
        "abbr",
        "acronym",
        "address",
        "b",
        "bdo",
        "big",
        "cite",
        "code",
        "del",
        "dfn",
        "dir",
        "em",
        "font",
        "i",
        "ins",
        "kbd",
        "menu",
        "pre",
        "q",
        "s",
        "samp",
        "small",
        "span",
        "strike",
        "strong",
        "sub",
        "sup",
        "tt",
        "u",
        "var"
    };

    /**
     * An "a" start tag becomes an element appended at the cursor without entering it, so the link
     * text lands after it as a sibling and onEndAnchorTag marks the end.
     */
    public static final String[] ANCHOR_TAGS = {
        "a"
    };

    /**
     * Leaf tags, appended at the cursor while the cursor stays where it is; their end tags do
     * nothing.
     */
    public static final String[] OBJECT_TAGS = {
        "br",
        "button",
        "caption",
        "col",
        "form",
        "fieldset",
        "input",
        "img",
        "label"
    };

    /**
     * Box tags that first climb out to the nearest container through gotoParagraphParent, so a "p"
     * opened inside another "p" becomes its sibling rather than its child.
     */
    public static final String[] PARAGRAPH_TAGS = {
        "blockquote",  
        "h1",
        "h2",
        "h3",
        "h4",
        "h5",
        "h6",
        "p"
    };
    
    /**
     * With tables enabled, cell tags climb to the enclosing "tr"; with tables disabled, each cell
     * start leaves a "br" instead.
     */
    public static final String[] TABLECELL_TAGS = {
            "th",
            "td"
    };
        
    /**
     * Row tags climb to the enclosing table or table section before they open.
     */
    public static final String[] TABLEROW_TAGS = {
            "tr"
    };
            
    /**
     * Section tags climb to the enclosing "table" before they open.
     */
    public static final String[] TABLESECTION_TAGS = {
            "thead",
            "tbody",
            "tfoot",
            "colgroup"
    };
                                
    /**
     * These are pairs of entity and replacement, and the first match wins. Each form with a
     * semicolon must come before its bare form, or "&amp;" would decode to "&;". Entities not
     * listed here pass through unchanged.
     */
    public static final String[] ESCAPE_SEQUENCES = {
        "&amp;",    "&",
        "&amp",     "&",
        "&quot;",   "\"",
        "&quot",    "\"",
        "&gt;",     ">",
        "&gt",      ">",
        "&lt;",     "<",                
        "&lt",      "<",
        "&nbsp;",    " ",
        "&nbsp",    " "       
    };
    
    /**
     * Created anew by each read call and used only inside its token loop.
     */
    OHTMLScanner m_Scanner;    
    /**
     * The tree being built; onStartDocument replaces it for each read call with a new tree holding
     * only "body".
     */
    ODOM m_DOM;
    /**
     * Insertion point shared by all handlers: elements and text are added as its children, and box
     * tags and the goto* helpers move it up and down the tree.
     */
    XMLCursor m_Cursor;
        
    /**
     * Each tag map serves as a set: the keys are tag names, every value is "" and membership is a
     * non-null get.
     */
    HashMap m_AnchorTags;
    /**
     * Open style tags keyed by name, each holding the attribute list of its latest start tag; a
     * nested tag of the same name overwrites the entry, and the first end tag removes it.
     */
    HashMap m_StyleMap;
    HashMap m_BoxTags;
    HashMap m_StyleTags;
    HashMap m_ObjectTags;
    HashMap m_ParagraphTags;
    HashMap m_TableCellTags;
    HashMap m_TableRowTags;
    HashMap m_TableSectionTags;
    
    /**
     * When false, table, section, row and cell tags build no elements, and each cell start adds a
     * "br" and climbs to the paragraph container, so cells come out as lines of text.
     */
    public boolean m_TableEnabled = false;
    
    /**
     * Name given to the last appendChildElement call that went on to append, used to drop a "br"
     * that follows another "br"; text appended in between does not reset it.
     */
    private String m_LastElementName;
    
    public OHTMLProcessor()
    {
        // The sets must exist before read runs, since onStartTag and onEndTag test them for every
        // tag.
        initBoxTags();
        initStyleTags();
        initAnchorTags(); 
        initObjectTags();
        initParagraphTags();
        initTableCellTags();
        initTableRowTags();
        initTableSectionTags();
    }
    
    /**
     * Moves the tag into the box set, so each later read opens an element for it and moves the
     * cursor inside; a name that is in neither set is simply added to the box set.
     */
    public void treatStyleTagAsBoxTag(String tag)
    {
        m_StyleTags.remove(tag);
        m_BoxTags.put(tag,"");
    }    
    
    private void initAnchorTags()
    {
        m_AnchorTags = new HashMap();
        for (int i = 0; i < ANCHOR_TAGS.length; i++)
        {
            m_AnchorTags.put(ANCHOR_TAGS[i], "");
        }
    }
    
    private boolean isAnchorTag(String tag)
    {
        Object value = m_AnchorTags.get(tag);
        return value != null;
    }        
    
    private void initBoxTags()
    {
        m_BoxTags = new HashMap();
        for (int i = 0; i < BOX_TAGS.length; i++)
        {
            m_BoxTags.put(BOX_TAGS[i], "");
        }
    }
    
    /**
     * Lookups are case-sensitive, which is why read passes the lowercase names from the scanner.
     */
    private boolean isBoxTag(String tag)
    {
        Object value = m_BoxTags.get(tag);
        return value != null;
    }
    
    private void initStyleTags()
    {
        m_StyleTags = new HashMap();
        for (int i = 0; i < STYLE_TAGS.length; i++)
        {
            m_StyleTags.put(STYLE_TAGS[i], "");
        }
    }
    
    private boolean isStyleTag(String tag)
    {
        Object value = m_StyleTags.get(tag);
        return value != null;
    }    
    
    private void initObjectTags()
    {
        m_ObjectTags = new HashMap();
        for (int i = 0; i < OBJECT_TAGS.length; i++)
        {
            m_ObjectTags.put(OBJECT_TAGS[i], "");
        }
    }
    
    private boolean isObjectTag(String tag)
    {
        Object value = m_ObjectTags.get(tag);
        return value != null;
    }
    
    private void initParagraphTags()
    {
        m_ParagraphTags = new HashMap();
        for (int i = 0; i < PARAGRAPH_TAGS.length; i++)
        {
            m_ParagraphTags.put(PARAGRAPH_TAGS[i], "");
        }        
    }
    
    private boolean isParagraph(String tag)
    {
        Object value = m_ParagraphTags.get(tag);
        return value != null;
    }

    private void initTableCellTags()
    {
        m_TableCellTags = new HashMap();
        for (int i = 0; i < TABLECELL_TAGS.length; i++)
        {
            m_TableCellTags.put(TABLECELL_TAGS[i], "");
        }        
    }    
    
    private boolean isTableCell(String tag)
    {
        Object value = m_TableCellTags.get(tag);
        return value != null;        
    }
    
    private void initTableRowTags()
    {
        m_TableRowTags = new HashMap();
        for (int i = 0; i < TABLEROW_TAGS.length; i++)
        {
            m_TableRowTags.put(TABLEROW_TAGS[i], "");
        }        
    }    
      
    private boolean isTableRow(String tag)
    {
        Object value = m_TableRowTags.get(tag);
        return value != null;                
    }
    
    private void initTableSectionTags()
    {
        m_TableSectionTags = new HashMap();
        for (int i = 0; i < TABLESECTION_TAGS.length; i++)
        {
            m_TableSectionTags.put(TABLESECTION_TAGS[i], "");
        }                
    }
        
    private boolean isTableSection(String tag)
    {
        Object value = m_TableSectionTags.get(tag);
        return value != null;                
    }    
    
            
    /**
     * Each peekToken call consumes one token and leaves its name, text or attributes in the
     * scanner, so the getters must run before the next peekToken. The loop exits only at
     * TOKEN_EOF, which includes a tag, comment or script cut off by the end of input, and then
     * returns the tree built so far.
     */
    public ODOM read(Reader html_reader) throws Exception
    {        
        m_Scanner = new OHTMLScanner(html_reader);                

        onStartDocument();
        while (true)
        {
            int token = m_Scanner.peekToken();

            switch (token)
            {
                case OHTMLScanner.TOKEN_EOF :
                    onEndDocument();
                    return m_DOM;

                // The scanner reads comments, instructions, scripts and style blocks in full and
                // they are dropped here, so none of their text reaches the tree.
                case OHTMLScanner.TOKEN_COMMENT :
                case OHTMLScanner.TOKEN_PI :
                    break;
                
                case OHTMLScanner.TOKEN_STARTTAG:
                {
                    // Lowercase, with one trailing '/' removed, so "<BR/>" is looked up as "br".
                    String starttag = m_Scanner.getStartTagLowerCase();
                    // A copy, because the scanner clears its own list at the next start tag.
                    ArrayList attributes = m_Scanner.getStartTagAttributes();
                    onStartTag(starttag, attributes);
                    break;
                }

                case OHTMLScanner.TOKEN_ENDTAG:
                {
                    String endtag = m_Scanner.getEndTagLowerCase();
                    onEndTag(endtag);
                    break;
                }

                case OHTMLScanner.TOKEN_TEXT:
                {
                    String text = m_Scanner.getText();
                    onText(text);
                    break;
                }

                case OHTMLScanner.TOKEN_SCRIPT:
                    break;

                case OHTMLScanner.TOKEN_STYLE:
                    break;
            }
        }        
    }    
    
    
    /**
     * Every read starts from a fresh tree whose only element is "body", with the cursor on it.
     */
    protected void onStartDocument() throws Exception
    {        
        m_StyleMap = new HashMap();
        m_DOM = new ODOM();
        m_DOM.create("body");
        m_Cursor = m_DOM.newCursor();
    }
    
    protected void onEndDocument() throws Exception
    {
        
    }
    
    /**
     * The sets are tested in this order and only the first match runs; a tag in no set is ignored,
     * though text inside it is still added.
     */
    protected void onStartTag(String name, ArrayList attributes) throws Exception    
    {
        if (isBoxTag(name))
        {
            onStartBoxTag(name, attributes);
        }
        else
        if (isStyleTag(name))
        {
            onStartStyleTag(name, attributes);
        }
        else
        if (isObjectTag(name))
        {
            onStartObjectTag(name, attributes);
        }
        else
        if (isAnchorTag(name))
        {
            onStartAnchorTag(name, attributes);
        }
    }    
    
    protected void onStartBoxTag(String name, ArrayList attributes) throws Exception
    {        
        // With tables disabled, table tags build nothing. A cell start adds a "br" at the cursor
        // before climbing, then the cursor moves to the paragraph container, so the cell's text
        // joins the enclosing block.
        if (m_TableEnabled == false)
        if (isTableCell(name) || isTableRow(name) || isTableSection(name) || name.equals("table"))
        {
            if (isTableCell(name))
            {
                appendChildElement("br",new ArrayList());
            }
            gotoParagraphParent();
            return;
        }
        
        // if we are entering a new paragraph, we need to pop back to the
        // enclosing container
        if (isParagraph(name))
        {
            // Climbing first makes the new paragraph a child of the container rather than of the
            // open paragraph or other block.
            gotoParagraphParent();
        }

        // At most one of these climbs runs, after the paragraph climb, and each stops at the top
        // of the tree if no matching ancestor is found.
        if (isTableCell(name))
        {
            gotoTableCellParent();
        }
        else
        if (isTableRow(name))
        {
            gotoTableRowParent();
        }
        else
        if (isTableSection(name))
        {
            gotoTableSectionParent();
        }
        
        appendChildElement(name, attributes);        
        
        // appendChildElement drops only a repeated "br" and box names are never "br", so the new
        // element is always the last child and n - 1 enters it; later content goes inside it until
        // its end tag climbs out.
        int n = m_Cursor.getChildCount();
        m_Cursor.gotoChild(n - 1);
    }
    
    protected void onStartAnchorTag(String name, ArrayList attributes) throws Exception
    {
        appendChildElement(name, attributes);
    }
    
    /**
     * Only records the attribute list under the tag name; no element is created and the cursor
     * does not move.
     */
    protected void onStartStyleTag(String name, ArrayList attributes)
    {
        m_StyleMap.put(name, attributes);
    }
    
    protected void onStartObjectTag(String name, ArrayList attributes) throws Exception
    {
        appendChildElement(name,attributes);
    }
    
    /**
     * Unlike onStartTag, each set is tested separately, so a name in several sets would run every
     * matching handler; no name appears in more than one of the listed sets.
     */
    protected void onEndTag(String name) throws Exception
    {
        if (isBoxTag(name))
        {
            onEndBoxTag(name);
        }
        
        if (isStyleTag(name))
        {
            onEndStyleTag(name);
        }

        if (isObjectTag(name))
        {
            onEndObjectTag(name);
        }
        
        if (isAnchorTag(name))
        {
            onEndAnchorTag(name);
        }
    }
    
    protected void onEndBoxTag(String name) throws Exception
    {
        // Mirrors onStartBoxTag: these tags opened no element, and without this return
        // gotoParentOf would find no open match and climb all the way to body.
        if (m_TableEnabled == false)
        if (isTableCell(name) || isTableRow(name) || isTableSection(name) || name.equals("table"))
        {
            return;
        }
        gotoParentOf(name);
    }
    
    protected void onEndStyleTag(String name) throws Exception
    {
        // The entry is removed whatever the nesting, so in "<b><b>x</b>y</b>" there is no "b"
        // entry while "y" is read.
        m_StyleMap.remove(name);
    }
    
    protected void onEndObjectTag(String name) throws Exception
    {
        
    }
    
    protected void onEndAnchorTag(String name) throws Exception
    {
        // anchors are not nested, so the end is marked by a separate element
        appendChildElement("_END_A",new ArrayList());       
    }
    
        
    protected void onText(String text) throws Exception
    {
        // Runs that are blank after decoding are dropped in appendChildText.
        appendChildText(text);
    }    
    
            
    /**
     * Climbs until the cursor is on div, ol, td, th, ul, li or body, or at the top; if it is
     * already on one of these, it stays. For example, from a "p" inside an "li" it stops on the
     * "li".
     */
    private void gotoParagraphParent() throws Exception
    {
        while(true)
        {
            int elementid = m_Cursor.getElementNameID();
            switch (elementid)
            {
                case WelroVexNameSpace.NM_div :
                case WelroVexNameSpace.NM_ol :
                case WelroVexNameSpace.NM_td :
                case WelroVexNameSpace.NM_th :
                case WelroVexNameSpace.NM_ul :
                case WelroVexNameSpace.NM_li :
                case WelroVexNameSpace.NM_body :
                    return;
                    
                default :
                    if (m_Cursor.hasParent())
                    {
                        m_Cursor.gotoParent();
                    }
                    else
                    {
                        return;
                    }
            }
        }        
    }
    
    /**
     * This climbs until the element with global name ID NM_tr is reached, or until the root.
     */
    private void gotoTableCellParent() throws Exception
    {
        while(true)
        {
            int elementid = m_Cursor.getElementNameID();
            switch (elementid)
            {
                case WelroVexNameSpace.NM_tr :
                    return;
                    
                default :
                    if (m_Cursor.hasParent())
                    {
                        m_Cursor.gotoParent();
                    }
                    else
                    {
                        return;
                    }
            }
        }        
    }    
    
    /**
     * Climbs until table, tbody, tfoot or thead, or the top, so a "tr" that starts inside a cell
     * is appended beside the open row rather than inside the cell.
     */
    private void gotoTableRowParent() throws Exception
    {
        while(true)
        {
            int elementid = m_Cursor.getElementNameID();
            switch (elementid)
            {
                case WelroVexNameSpace.NM_table : 
                case WelroVexNameSpace.NM_tbody :
                case WelroVexNameSpace.NM_tfoot :
                case WelroVexNameSpace.NM_thead :
                    return;
                    
                default :
                    if (m_Cursor.hasParent())
                    {
                        m_Cursor.gotoParent();
                    }
                    else
                    {
                        return;
                    }
            }
        }        
    }        
    
    /**
     * This climbs until name ID NM_table is reached, or until the root.
     */
    private void gotoTableSectionParent() throws Exception
    {
        while(true)
        {
            int elementid = m_Cursor.getElementNameID();
            switch (elementid)
            {
                case WelroVexNameSpace.NM_table : 
                    return;
                    
                default :
                    if (m_Cursor.hasParent())
                    {
                        m_Cursor.gotoParent();
                    }
                    else
                    {
                        return;
                    }
            }
        }        
    }            
    

    
    /**
     * This climbs to the nearest open element called name and then one step further, to its
     * parent. It never climbs past name ID NM_body. An end tag with no open match leaves the cursor on
     * NM_body or at the root. For example, with the cursor in a "p" inside a "div", "/div" moves
     * the cursor to the div's parent.
     */
    private void gotoParentOf(String name) throws Exception
    {
        while (true)
        {
            int elementid = m_Cursor.getElementNameID();
            if (elementid == WelroVexNameSpace.NM_body)
            {
                break;
            }

            String elementname = XMLNameSpaceManager.getInstance().getNameFromGlobalID(elementid);
            if (elementname.equals(name))
            {
                if (m_Cursor.hasParent())
                {
                    m_Cursor.gotoParent();
                }
                break;
            }

            if (!m_Cursor.hasParent())
            {
                break;
            }

            m_Cursor.gotoParent();
        }
    }    
    
    
    /**
     * Appends at the end of the cursor's children, then sets the attributes on that last child.
     */
    private void appendChildElement(String name, ArrayList attributes) throws Exception
    {
        // Drops a "br" when the previous appended element was also "br", so "<br><br>" yields a
        // single break.
        if (name.equals("br") && m_LastElementName != null)
        if (m_LastElementName.equals("br"))
        {
            return;
        }
        
        m_LastElementName = name;
        
        m_DOM.appendChildElement(m_Cursor, name);
        
        int child_count = m_Cursor.getChildCount();
        XMLCursor child = m_Cursor.getChild(child_count - 1);
        // Attribute names are registered in the default namespace through addName, and values are
        // entity-decoded first, so title="a&amp;b" is stored as "a&b".
        XMLNameSpace ns = XMLNameSpaceManager.getInstance().getNameSpace(XMLNameSpaceManager.NSID_DEFAULT);
        
        int n = attributes.size();
        for (int i = 0; i < n; i++)
        {
            String[] pairs = (String[])attributes.get(i);
            String value = collapseEscapeSequence(pairs[1].toCharArray());
            // A failure to set one attribute is swallowed, so only that attribute is lost; the
            // element and the other attributes remain.
            try
            {
                child.setAttributeStringValue(ns.addName(pairs[0]), value);
            }
            catch (Exception e)
            {

            }
        }        
    }
    
    
    private void appendChildText(String text) throws Exception
    {
        String t = collapseEscapeSequence(text.toCharArray());
        // The blank test uses the decoded text, so text made only of whitespace and "&nbsp;" adds
        // nothing.
        if (t.trim().equals(""))
        {
            return;
        }
        
        // we need a paragraph cursor
        if (m_Cursor.getElementNameID() == WelroVexNameSpace.NM_body)
        {
            // Loose text under body is wrapped in a new "p", and the cursor stays inside it, so
            // the text that follows joins the same paragraph until a tag moves the cursor.
            appendChildElement("p",new ArrayList());
            m_Cursor.gotoChild(m_Cursor.getChildCount() - 1);
        }
        
        m_DOM.appendChildText(m_Cursor, t);        
    }
    
    /**
     * This replaces each entity in ESCAPE_SEQUENCES. An '&' that starts no known entity is copied
     * as it is. For example, "a&lt;b&copy;" becomes "a<b&copy;", and "&ampx" becomes "&x".
     */
    public String collapseEscapeSequence(char[] seq)
    {
        int j;
        StringBuffer buf = new StringBuffer();
        int n = seq.length;
        int i = 0;

        while (i < n)
        {
            char c = seq[i];
            if (c == '&')
            {
                boolean found_escape = false;

                // Entries are tried in array order and the first match wins. After a match, i
                // skips the whole entity and the output is not rescanned, so "&amp;lt;" becomes
                // "&lt;" rather than "<".
                for (j = 0; j < ESCAPE_SEQUENCES.length; j = j + 2)
                {
                    if (matchEscapeSequence(seq, i, ESCAPE_SEQUENCES[j].length(), ESCAPE_SEQUENCES[j]))
                    {
                        buf.append(ESCAPE_SEQUENCES[j + 1]);
                        i += ESCAPE_SEQUENCES[j].length();
                        found_escape = true;
                        break;
                    }
                }

                if (found_escape)
                {
                    continue;
                }
            }

            // Plain characters, and an '&' that starts no entry, are copied one at a time.
            buf.append(c);
            i++;
        }

        return buf.toString();
    }    

    /**
     * Compares the len characters starting at begin with match; if fewer than len remain it
     * returns false, so "&am" at the end of the input is copied unchanged. Every call here passes
     * the entry's own length as len.
     */
    public boolean matchEscapeSequence(char[] seq, int begin, int len, String match)
    {
        if (seq.length - begin < len)
        {
            return false;
        }

        return match.equals(new String(seq, begin, len));
    }    
}
