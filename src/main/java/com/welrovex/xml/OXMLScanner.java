/*
 * Splits markup read from a Reader into tokens: text, comments, processing instructions, start and
 * end tags, and the raw bodies of script and style elements. Each peekToken call consumes one
 * token and leaves its content in a shared text buffer, and for start tags also in an attribute
 * list. The matching getter must run before the next peekToken overwrites that content. Characters
 * come through a one-character lookahead, and input ending inside any construct yields TOKEN_EOF.
 * CDATA sections come back as text tokens.
 */
package com.welrovex.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

//TODO: Ensure that text loading is using encoding of the InputStream enclosing this Reader
public class OXMLScanner{
	public final static int TOKEN_EOF=-1;
	public final static int TOKEN_TEXT=1;
	public final static int TOKEN_COMMENT=2;
	public final static int TOKEN_PI=3;
	public final static int TOKEN_STARTTAG=4;
	public final static int TOKEN_ENDTAG=5;
	public final static int TOKEN_SCRIPT=6;
	public final static int TOKEN_STYLE=7;
	public final static int TOKEN_SELFEND_STARTTAG=8;				//<tag/>
	
	Reader m_Reader;
	int m_LookAheadCharCount=0;
	int[] m_LookAheadChar=new int[128];
	
	StringBuffer m_TextBuffer=new StringBuffer();
	StringBuffer m_AttributeBuffer=new StringBuffer();
	ArrayList m_TagAttributes=new ArrayList();
	
	public OXMLScanner(Reader reader){
		m_Reader=reader;
	}
	
	/**
	 * Despite its name this consumes the token. The '<' and the character after it decide which
	 * reader runs, and text is anything up to the next '<'.
	 */
	public int peekToken()throws IOException{
		int i;
		char c;
		
		do{
			i=peekChar();
			if(i==-1){
				return TOKEN_EOF;
			}
			c=(char)i;
			
			if(c!='<'){
				return readText();
			}
			
			getChar();								//eat '<'
			i=peekChar();
			if(i==-1){
				return TOKEN_EOF;
			}
			c=(char)i;
			
			if(c=='!'){
				//TODO: Handle <!DOCTYPE...>
				
				return readComment();
			}else if(c=='?'){
				return readPI();
			}else if(c=='/'){
				return readEndTag();
			}else{
				return readStartTag();
			}
		}while(true);
	}
	
	//Text is raw text surrounds tags
	public String getText(){
		return m_TextBuffer.toString();
	}
	
	//Raw data after '<', starting with '!' and including the closing '>'
	public String getComment(){
		return m_TextBuffer.toString();
	}

	public String getPI(){
		return m_TextBuffer.toString();
	}
	
	public String getEndTag(){				//starting "</" and ending '>' not included
		return m_TextBuffer.toString();
	}

	public String getEndTagLowerCase(){				//starting "</" and ending '>' not included
		return m_TextBuffer.toString().toLowerCase();
	}
	
	public String getStartTag(){			//starting '<' and ending '>' not included
		return m_TextBuffer.toString();
	}
	
	/**
	 * Lowercases the element name and drops one trailing '/'.
	 */
	public String getStartTagLowerCase(){			//starting '<' and ending '>' not included
		String tag=m_TextBuffer.toString().toLowerCase();
		if(tag.endsWith("/")){
			return tag.substring(0,tag.length()-1);
		}
		return tag;
	}

	/**
	 * Returns a shallow copy, so the list stays intact when the next start tag clears
	 * m_TagAttributes. Each entry is a two-element array of name and value.
	 */
	public ArrayList getStartTagAttributes(){
		return (ArrayList)m_TagAttributes.clone();
	}
		
	/**
	 * Collects characters up to, not including, the next '<' or end of input, leaving the '<'
	 * pending for the next peekToken.
	 */
	private int readText()throws IOException{
		m_TextBuffer.setLength(0);

		int c;

		do{
			c=peekChar();
			if(c==-1){
				return OXMLScanner.TOKEN_TEXT;
			}
			if(c=='<'){
				return OXMLScanner.TOKEN_TEXT;
			}
			
			m_TextBuffer.append(getChar());
		}while(true);
	}

	/**
	 * Called with '!' still pending after '<', so the buffer starts with '!' and the end is tested
	 * at each '>'. A CDATA section ends only at ']]>' and its content is returned as text:
	 * <![CDATA[a>b]]> gives 'a>b' via substring(8, length-3). A comment starting '!--' ends only
	 * at '-->', and any other '!' construct ends at its first '>'.
	 */
	private int readComment()throws IOException{
		m_TextBuffer.setLength(0);

		int c;
		
		m_TextBuffer.append(getChar());

		boolean isCDATA=false;
		
		do{
			c=peekChar();
			if(c==-1){
				return TOKEN_EOF;
			}
			
			m_TextBuffer.append(getChar());
			
			if(c=='>'){
				String s=m_TextBuffer.toString();
				if(s.startsWith("![CDATA[")){
					isCDATA=true;
				}
				if(isCDATA && s.endsWith("]]>")){
					//Convert CDATA to text
					m_TextBuffer.setLength(0);
					String cdata=s.substring(8,s.length()-3);
					m_TextBuffer.append(cdata);
					c=peekChar();
					
					return OXMLScanner.TOKEN_TEXT;
				}else if(!isCDATA && (!s.startsWith("!--") || s.endsWith("-->"))){
					return OXMLScanner.TOKEN_COMMENT;
				}
			}
		}while(true);
	}

	/**
	 * Unlike comments, the buffer keeps the leading '<' and ends at the first '>', so it holds the
	 * whole instruction, e.g. '<?xml version="1.0"?>'.
	 */
	private int readPI()throws IOException{
		m_TextBuffer.setLength(0);

		int c;
		
		m_TextBuffer.append("<");
		m_TextBuffer.append(getChar());
		
		do{
			c=peekChar();
			if(c==-1){
				return TOKEN_EOF;
			}
			m_TextBuffer.append(getChar());
			
			if(c=='>'){
				return OXMLScanner.TOKEN_PI;		//PI is the header of XML at beginning or resource specific type
			}
		}while(true);
	}
	
	/**
	 * Whitespace anywhere inside the end tag is dropped, so '</ div >' yields 'div'; the closing
	 * '>' is consumed.
	 */
	private int readEndTag()throws IOException{
		int c1;
		getChar();		//eat '/'
		m_TextBuffer.setLength(0);
		
		do{
			c1=peekChar();
			if(c1==-1){
				return TOKEN_EOF;
			}
			if(c1=='>'){
				break;
			}
			if(isWhitespace((char)c1)){
				getChar();					//eat the whitespace char
				continue;
			}
			m_TextBuffer.append(getChar());
		}while(true);
		
		getChar();								//eat '>'
		return OXMLScanner.TOKEN_ENDTAG;
	}
	
	/**
	 * After the element name, script and style (in any case) switch to raw mode. There everything
	 * up to the closing tag lands in the text buffer and no attributes are parsed. Otherwise
	 * attributes are read as a name with an optional '=' and value until '/' or '>', and a name
	 * with no '=' gets an empty value.
	 */
	private int readStartTag()throws IOException{
		m_TagAttributes.clear();
		readElementName();
		
		int c1=peekChar();
		if(c1==-1){
			return TOKEN_EOF;
		}
		
		String text=m_TextBuffer.toString().toLowerCase();
		
		if(text.equals("script")){
			return readScript();
		}else if(text.equals("style")){
			return readStyle();
		}

		do{
			c1=peekChar();
			if(c1=='>'){
				break;
			}

			skipWhitespace();
			c1=peekChar();
			if(c1==-1){
				return TOKEN_EOF;
			}
			if(c1=='/'){
				break;
			}
			
			readAttributeName();
			c1=peekChar();
			if(c1==-1){
				return TOKEN_EOF;
			}

			skipWhitespace();
			c1=peekChar();
			if(c1==-1){
				return TOKEN_EOF;
			}
			if(c1=='>'){
				String pairs[]=new String[2];
				pairs[0]=m_AttributeBuffer.toString();
				pairs[1]="";
				m_TagAttributes.add(pairs);				//<tag attrib>
				break;
			}else if(c1=='='){
				getChar();
				String attrib_name=m_AttributeBuffer.toString();
				readAttributeValue();
				c1=peekChar();
				if(c1==-1){
					return TOKEN_EOF;
				}
				
				String pairs[]=new String[2];
				pairs[0]=attrib_name;
				pairs[1]=m_AttributeBuffer.toString();
				m_TagAttributes.add(pairs);
				continue;
			}
			
			//<tag attrib attrib2=value /> => attrib=""
			//<tag attrib attrib2 /> 			<== attrib=""

			String	pairs[]=new String[2];
			pairs[0]=m_AttributeBuffer.toString();
			pairs[1]="";
			m_TagAttributes.add(pairs);					// attrib
		}while(true);

		// A '/' marks a self-ending tag, and its '>' is consumed when present.
		c1=peekChar();
		if(c1=='/'){
			getChar();
			c1=peekChar();
			
			if(c1=='>'){
				getChar();
			}
			return TOKEN_SELFEND_STARTTAG;
		}else if(c1=='>'){
			getChar();
		}
		
		return OXMLScanner.TOKEN_STARTTAG;
	}
	
	/**
	 * The name stops at whitespace, '=', '/' or '>', none of which is consumed.
	 */
	private void readElementName()throws IOException{
		m_TextBuffer.setLength(0);
		
		int c1;
		do{
			c1=peekChar();
			if(c1==-1){
				return;
			} 
			char ch=(char)c1;
			if(ch=='>'){
				return;
			}else if(ch=='=' || ch=='/' || isWhitespace(ch)){
				return;
			}
			
			m_TextBuffer.append(getChar());
		}while(true);
	}
	
	private void readAttributeName()throws IOException{
		m_AttributeBuffer.setLength(0);
		int c1;
		
		do{
			c1=peekChar();
			if(c1==-1){
				return;
			}
			char ch=(char)c1;
			if(ch=='=' || ch=='>' || ch=='/' || isWhitespace(ch)){
				return;
			}
			
			m_AttributeBuffer.append(getChar());
		}while(true);
	}
	
	/**
	 * A value opening with a single or double quote runs to the matching quote, which is consumed,
	 * and may contain spaces. An unquoted value stops at whitespace. Either kind stops at '>',
	 * since that test comes first.
	 */
	private void readAttributeValue()throws IOException{
		m_AttributeBuffer.setLength(0);

		int c1=peekChar();
		if(c1==-1){
			return;
		}
		char c=(char)c1;
		char quote_char='\0';
		boolean space_allowed=false;
		
		if(c=='"' || c=='\''){
			space_allowed=true;
			quote_char=c;
			getChar();
		}
		
		m_AttributeBuffer.setLength(0);
		
		c1=peekChar();
		while(true){
			if(c1==-1){
				break;
			}
			
			c=(char)c1;
			if(c=='>'){
				break;
			}else if(!space_allowed && isWhitespace(c)){
				break;
			}else if(space_allowed && quote_char==c){
				getChar();
				break;
			}
			m_AttributeBuffer.append(getChar());
			c1=peekChar();
		}
	}
	
	/**
	 * Appends every character, including the closing tag, and tests the last nine only when a '>'
	 * arrives; the length guard keeps substring in range. For '<script src=x>f()</script>' the
	 * buffer ends as ' src=x>f()</script>'. Input ending first returns TOKEN_EOF.
	 */
	private int readScript()throws IOException{
		m_TextBuffer.setLength(0);

		char c;
		while(true){
			if(peekChar()==-1){
				break;
			}
			c=getChar();
			m_TextBuffer.append(c);
			if(c=='>'){
				int len=m_TextBuffer.length();
				if(len>=9 && m_TextBuffer.substring(len-9).equalsIgnoreCase("</script>")){
					return OXMLScanner.TOKEN_SCRIPT;
				}
			}
		}
		
		return TOKEN_EOF;
	}
	
	/**
	 * Works like readScript, testing for the eight-character '</style>'.
	 */
	private int readStyle()throws IOException{
		m_TextBuffer.setLength(0);
		
		char c;
		while(true){
			if(peekChar()==-1){
				break;
			}
			c=getChar();
			m_TextBuffer.append(c);
			if(c=='>'){
				int len=m_TextBuffer.length();
				if(len>=8 && m_TextBuffer.substring(len-8).equalsIgnoreCase("</style>")){
					return OXMLScanner.TOKEN_STYLE;
				}
			}
		}
		return TOKEN_EOF;
	}
	
	private boolean isWhitespace(char c){
		return c==' ' || c=='\n' || c=='\r' || c=='\t';
	}
	
	private void skipWhitespace()throws IOException{
		char c;
		
		do{
			int i=peekChar();
			if(i==-1){
				return;
			}
			c=(char)i;
			
			if(!isWhitespace(c)){
				return;
			}
			getChar();
		}while(true);
	}
	
	/**
	 * Returns the pending character, reading one only when none is held. At end of input the count
	 * stays 0, so each later peek calls read again and gets -1.
	 */
	private int peekChar()throws IOException{
		if(m_LookAheadCharCount==0){
			fetch();
		}
		return m_LookAheadChar[0];
	}
	
	private char getChar()throws IOException{
		if(m_LookAheadCharCount==0){
			fetch();
		}
		m_LookAheadCharCount=0;
		return (char)m_LookAheadChar[0];
	}
	
	private void fetch()throws IOException{
		m_LookAheadChar[0]=m_Reader.read();
		if(m_LookAheadChar[0]!=-1){
			m_LookAheadCharCount=1;
		}
	}

}
