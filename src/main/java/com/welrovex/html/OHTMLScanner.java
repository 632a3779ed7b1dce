/*
 * Splits HTML from a Reader into tokens one at a time: each peekToken call reads a whole token and
 * returns its TOKEN_* kind. It leaves the token's name or text in m_TextBuffer and a start tag's
 * attributes in m_TagAttributes for the getters. All input passes through peekChar and getChar,
 * which share one character of lookahead, so each reader stops just before the character that ends
 * its token. The buffers are reused for every token, so the getters reflect only the latest
 * peekToken. A tag, comment, instruction, script or style block cut off by the end of input is
 * reported as TOKEN_EOF instead of its own kind.
 */
package com.welrovex.html;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

public class OHTMLScanner
{
    /**
     * Equal to the -1 that Reader.read and peekChar return at the end of input.
     */
    public static final int TOKEN_EOF       = -1;
    public static final int TOKEN_TEXT      =  1;
    public static final int TOKEN_COMMENT   =  2;
    public static final int TOKEN_PI        =  3;
    public static final int TOKEN_STARTTAG  =  4;
    public static final int TOKEN_ENDTAG    =  5;
    public static final int TOKEN_SCRIPT    =  6;
    public static final int TOKEN_STYLE     =  7;

    Reader m_Reader;
        
    /**
     * 1 while m_LookAheadChar[0] holds a character not yet taken by getChar, else 0; it stays 0
     * after the end of input, so each later peekChar reads again.
     */
    int m_LookAheadCharCount;
    /**
     * Only the first slot is ever read or written.
     */
    int[] m_LookAheadChar;    
    /**
     * Holds the text, comment, instruction, tag name or script body of the latest token.
     */
    StringBuffer m_TextBuffer;
    /**
     * Holds the attribute name, then the value, as each is read; readStartTag copies each one out
     * before reading the next.
     */
    StringBuffer m_AttributeBuffer;
    /**
     * Name and value pairs of the latest start tag, each a String[2]; cleared at each start tag.
     */
    ArrayList m_TagAttributes;
    
    public OHTMLScanner(Reader reader)
    {
        m_LookAheadCharCount = 0;
        m_LookAheadChar = new int[128];
        m_Reader = reader;
        m_TextBuffer = new StringBuffer();
        m_AttributeBuffer = new StringBuffer();
        m_TagAttributes = new ArrayList();
    }
    
    /**
     * Despite its name, it consumes the whole token, and only the character after it stays in the
     * lookahead. The '<' is consumed before dispatch, so each read method starts on the character
     * after it.
     */
    public int peekToken() throws IOException
    {
        char c;
        
        int peekc = peekChar();
        
        // is EOF?
        if (peekc == -1)
        {
            return TOKEN_EOF;
        }

        c = (char)peekc;
        
        // not a '<' char?
        if (c != '<')
        {
            return readText();
        }
               
        // eat the '<'
        getChar();
        
        peekc = peekChar();
        
        // EOF right after the '<'?
        if (peekc == -1)
        {
            return TOKEN_EOF;
        }
        c = (char)peekc;       
        
        if (c == '!')
        {
            return readComment();
        }
        
        if (c == '?')
        {
            return readPI();
        }
        
        if (c == '/')
        {
            return readEndTag();
        }
        
        // Any other character after '<', whitespace included, starts a start tag.
        return readStartTag();
    }
    
    public String getText()
    {
        return m_TextBuffer.toString();
    }
    
    public String getComment()
    {
        return m_TextBuffer.toString();
    }
    
    public String getPI()
    {
        return m_TextBuffer.toString();
    }
    
    public String getEndTag()
    {
        return m_TextBuffer.toString();   
    }       
    
     public String getEndTagLowerCase()
    {
        return m_TextBuffer.toString().toLowerCase();   
    }            
             
    public String getStartTag()
    {
        return m_TextBuffer.toString();
    }
    
    /**
     * The name reader stops at '>' or whitespace but not at '/', so "<br/>" yields "br/", and one
     * trailing '/' is stripped here. "<br />" instead gives "br" with an attribute "/" whose value
     * is empty.
     */
    public String getStartTagLowerCase()
    {
        String tag = m_TextBuffer.toString().toLowerCase();
        if (tag.endsWith("/"))
        {
            return tag.substring(0,tag.length() - 1);
        }
        return tag;
    }
        
    /**
     * A shallow copy, so the caller's list survives the clear at the next start tag; each tag
     * builds new String[] pairs, so none are shared with later tags.
     */
    public ArrayList getStartTagAttributes()
    {
        return (ArrayList)m_TagAttributes.clone();
    }
    
    /**
     * Always reads at least one character, since peekToken calls it only when the next character
     * is neither '<' nor the end of input; the ending '<' is left unread.
     */
    private int readText() throws IOException
    {
        int peekc;
        char c;
        
        m_TextBuffer.setLength(0);
        
        while(true)
        {
            peekc = peekChar();
            if (peekc == -1)
            {
                return TOKEN_TEXT;
            }
            
            c = (char)peekc;
            if (c == '<')
            {
                return TOKEN_TEXT;
            }
            
            m_TextBuffer.append(getChar());
        }        
    }
    
    /**
     * A "<!--" comment ends at the first "-->", any other "<!" token at the first '>'. A comment
     * cut off by the end of input yields EOF.
     */
    private int readComment() throws IOException
    {
        int peekc;
        char c;
        
        m_TextBuffer.setLength(0);
        
        // eat the '!'
        m_TextBuffer.append("<");
        m_TextBuffer.append(getChar());
        
        while (true)
        {
            peekc = peekChar();
            if (peekc == -1)
            {
                return TOKEN_EOF;
            }
            c = (char)peekc;
            
            m_TextBuffer.append(getChar());
            // The buffer begins with "<!", so a "<!--" comment may contain '>': "<!-- a > b -->"
            // runs on past the first '>', while "<!-->" ends at once because it already ends with
            // "-->".
            if (c == '>' && (!m_TextBuffer.toString().startsWith("<!--") || m_TextBuffer.toString().endsWith("-->")))
            {
                return TOKEN_COMMENT;
            }
        }                        
    }
    
    /**
     * Ends at the first '>', which stays in the buffer along with the "<?" prefix.
     */
    private int readPI() throws IOException
    {
        int peekc;
        char c;
        
        m_TextBuffer.setLength(0);
        
        // keep the '<' and eat the '?'
        m_TextBuffer.append("<");
        m_TextBuffer.append(getChar());
        
        while (true)
        {
            peekc = peekChar();
            if (peekc == -1)
            {
                return TOKEN_EOF;
            }
            c = (char)peekc;
            
            m_TextBuffer.append(getChar());

            if (c == '>')
            {
                return TOKEN_PI;
            }
        }               
    }
    
    /**
     * Whitespace anywhere inside is dropped rather than ending the name, so "</ div >" gives "div"
     * and "</a b>" gives "ab".
     */
    private int readEndTag() throws IOException
    {
        int peekc;
        char c1;
        
        // eat the '/';
        getChar();
        
        m_TextBuffer.setLength(0);
        while(true)
        {            
            peekc = peekChar();
            if (peekc == -1)
            {
                return TOKEN_EOF;
            }
            
            c1 = (char)peekc;
            if (c1 == '>')
            {
                // eat the '>'
                getChar();
                return TOKEN_ENDTAG;
            }
            else
            {
                if (isWhitespace(c1))
                {
                    getChar();
                }
                else
                {
                    m_TextBuffer.append(getChar());
                }
            }                        
        }        
    }
    
    /**
     * Reads the name, switches to readScript or readStyle for those names, and otherwise collects
     * attributes up to '>', which it consumes. Each pass of the attribute loop makes progress:
     * after skipWhitespace, the next character is '=', '>', the end of input, or one that
     * readAttributeName takes.
     */
    private int readStartTag() throws IOException
    {
        String text;
        int peekc;
        char c1;
        String attrib_name;
        String[] pairs;
        
        m_TagAttributes.clear();
        
        readElementName();
        
        // The end of input right after the name yields EOF, so a trailing "<p" is dropped.
        peekc = peekChar();
        if (peekc == -1)
        {
            return TOKEN_EOF;
        }
        
        // Compared in lowercase, so "<SCRIPT>" also switches to raw reading; the rest of the
        // opening tag becomes part of the script body.
        text = m_TextBuffer.toString().toLowerCase();
        if (text.equals("script"))
        {
            return readScript();
        }

        if (text.equals("style"))
        {
            return readStyle();
        }
        
        while (peekChar() != '>')
        {
            skipWhitespace();
            
            peekc = peekChar();
            if (peekc == -1)
            {
                return TOKEN_EOF;
            }
            
            readAttributeName();
            
            peekc = peekChar();
            if (peekc == -1)
            {
                return TOKEN_EOF;
            }
            
            skipWhitespace();
            
            peekc = peekChar();
            if (peekc == -1)
            {
                return TOKEN_EOF;
            }
            
            c1 = (char)peekc;
            if (c1 == '>')
            {
                pairs = new String[2];
                pairs[0] = m_AttributeBuffer.toString();
                pairs[1] = "";
                m_TagAttributes.add(pairs);
                break;
            }
            
            // A name with no '=' gets an empty value, so "<input disabled name=x>" gives
            // ("disabled", "") and then ("name", "x").
            if (c1 != '=')
            {
                pairs = new String[2];
                pairs[0] = m_AttributeBuffer.toString();
                pairs[1] = "";
                m_TagAttributes.add(pairs);
                continue;
            }
            
            // otherwise, getChar the '='
            getChar();
            
            // Copied now, because readAttributeValue reuses m_AttributeBuffer.
            attrib_name = m_AttributeBuffer.toString();
            
            readAttributeValue();
            
            peekc = peekChar();
            if (peekc == -1)
            {
                return TOKEN_EOF;
            }
            
            // create the new name value pair
            pairs = new String[2];
            pairs[0] = attrib_name;
            pairs[1] = m_AttributeBuffer.toString();
            m_TagAttributes.add(pairs);
            
            if (peekc == '>')
            {
                break;
            }            
        }
        
        // did we stop at a '>' char?
        peekc = peekChar();
        if (peekc == '>')
        {
            // get the '>'
            getChar();
        }
        
        return TOKEN_STARTTAG;
    }
    
    /**
     * Stops before '>', whitespace or '=' without consuming it.
     */
    private void readElementName() throws IOException
    {
        int peekc;
        char c;
        
        m_TextBuffer.setLength(0);
        
        while (true)
        {
            peekc = peekChar();
            if (peekc == -1)
            {
                return;
            }
            
            c = (char)peekc;            
            
            if (c == '>')
            {
                return;
            }
            
            if (isWhitespace(c))
            {
                return;
            }
            
            if (c == '=')
            {
                return;
            }
            
            m_TextBuffer.append(getChar());
        }                                        
    }
    
    private void readAttributeName() throws IOException
    {
        int peekc;
        char c;
        
        m_AttributeBuffer.setLength(0);               
        
        while(true)
        {
            peekc = peekChar();
            if (peekc == -1)
            {
                return;
            }
            
            c = (char)peekc;
            if (c == '=')
            {
                return;
            }

            if (c == '>')
            {
                return;
            }
            
            if (isWhitespace(c))
            {
                return;
            }
            
            m_AttributeBuffer.append(getChar());
        }        
    }
    
    /**
     * A value opened by ' or " runs to the same quote, which is consumed, and may hold spaces and
     * the other quote, so a='x "y"' gives x "y"; an unquoted value stops before whitespace or '>'.
     */
    private void readAttributeValue() throws IOException
    {
        int peekc;
        char c;
        char quote_char;

        boolean space_allowed = false;
        
        m_AttributeBuffer.setLength(0);
        
        peekc = peekChar();
        if (peekc == -1)
        {
            return;
        }
        
        c = (char)peekc;
        
        quote_char = 0;
        if (c == '"' || c == '\'')
        {
            space_allowed = true;
            quote_char = c;
            getChar();
        }
        
        m_AttributeBuffer.setLength(0);
        
        while (true)
        {
            peekc = peekChar();
            if (peekc == -1)
            {
                return;
            }
            
            c = (char)peekc;
            
            if (c == '>')
            {
                return;
            }
            
            if (space_allowed == false)
            {
                if (isWhitespace(c))
                {
                    return;
                }
            }
            
            if (space_allowed && quote_char == c)
            {
                getChar(); // zip the quote char
                return;
            }
            
            m_AttributeBuffer.append(getChar());            
        }
        
    }
    
    /**
     * Reads raw characters, and after each '>' checks whether the last nine spell "</script>" in
     * any case, so "</SCRIPT>" also ends it; markup inside is never tokenized.
     */
    private int readScript() throws IOException
    {
        int len;
     
        m_TextBuffer.setLength(0);
        
        while (peekChar() != -1)
        {
            char c = getChar();            
            
            m_TextBuffer.append(c);
						
            if (c == '>')
            {
		if (((len = m_TextBuffer.length()) >= 9) && (m_TextBuffer.substring(len-9).equalsIgnoreCase("</script>")))
                {
                    return TOKEN_SCRIPT;
                }
            }
        }      
        
        return TOKEN_EOF;
    }    
    
    /**
     * Same scheme as readScript, with the eight characters of "</style>".
     */
    private int readStyle() throws IOException
    {
        int len;
                
        m_TextBuffer.setLength(0);
        
        while (peekChar() != -1)
        {
            char c = getChar();                        
            m_TextBuffer.append(c);
						
            if (c == '>')
            {
		if (((len = m_TextBuffer.length()) >= 8) && m_TextBuffer.substring(len-8).equalsIgnoreCase("</style>"))
                {
                    return TOKEN_STYLE;
                }
            }
        }      
        
        return TOKEN_EOF;
    }    
    
    /**
     * Only space, LF, CR and tab count; any other character, such as a form feed, becomes part of
     * a name or an unquoted value.
     */
    private boolean isWhitespace(char c)
    {
        return (c == ' ' || c == '\n' || c == '\r' || c == '\t');
    }
    
    private void skipWhitespace() throws IOException
    {
        char c;
        int peekc;
        
        while (true)
        {
            peekc = peekChar();
            if (peekc== -1)
            {
                return;
            }
            
            c = (char)peekc;            
            if (!isWhitespace(c))
            {
                return;
            }
            
            // it is whitespace, so eat it
            getChar();
        }        
    }
    
    /**
     * Returns the lookahead without taking it, fetching first when it is empty; -1 means the end
     * of input.
     */
    private int peekChar() throws IOException
    {
        if (m_LookAheadCharCount == 0)
        {
            fetch();
        }
        
        return m_LookAheadChar[0];
    }
    
    private char getChar() throws IOException
    {
        if (m_LookAheadCharCount == 0)
        {
            fetch();                        
        }
        
        m_LookAheadCharCount = 0;
        
        return (char)m_LookAheadChar[0];
    }
    
    /**
     * The count is set only for a real character, so the end of input is never cached and each
     * peek asks the reader again.
     */
    private void fetch() throws IOException
    {
        m_LookAheadChar[0] = m_Reader.read();
        if (m_LookAheadChar[0] != -1)
        {
            m_LookAheadCharCount = 1;
        }
    }
}
