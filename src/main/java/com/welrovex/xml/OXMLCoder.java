/*
 * Converts XML between text and a compact binary record stream, and between byte arrays and
 * XMLCursor trees. The byte-array helpers go through ODOM and XMLWriter as plain XML text and do
 * not use the format argument. writeBinaryXML walks a cursor depth-first and emits a 4-byte header
 * per node through writeHeader or writeNonElementXML, followed for elements by attribute and child
 * counts. readBinaryXML consumes the same layout recursively and writes XML text to a Writer. Both
 * sides resolve name IDs through the namespace tables of the OXMLBinaryFormat passed in, so writer
 * and reader need matching tables.
 */
package com.welrovex.xml;

import com.welrovex.client.OTypeCoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.TreeMap;

public class OXMLCoder{
	public final static int TEXT=1;
	public final static int BINARY=2;
	public final static int ENCODING=OXMLCoder.TEXT;

	/**
	 * flush runs before toByteArray so that anything the writer still holds reaches the byte
	 * stream.
	 */
	public static byte[] getXMLAsBytes(OXMLBinaryFormat format,XMLCursor cursor)throws Exception{
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		XMLWriter writer=new XMLWriter(bos);
		writer.writeDocument(cursor);
		writer.flush();
		return bos.toByteArray();
	}
	
	/**
	 * Parses the string as a fragment and serializes it back to bytes through the cursor overload.
	 */
	public static byte[] getXMLAsBytes(OXMLBinaryFormat format,String xml)throws Exception{
		ODOM dom=new ODOM();
		dom.createFromFragment(xml);
		XMLCursor cursor=dom.newCursor();

		return getXMLAsBytes(format,cursor);
	}
	
	/**
	 * The bytes are parsed as XML text, not as binary records, and a cursor on the new tree is
	 * returned.
	 */
	public static XMLCursor getBytesAsXML(OXMLBinaryFormat format,byte[] content)throws Exception{
		StringWriter writer=new StringWriter();
		ByteArrayInputStream bis=new ByteArrayInputStream(content);
		ODOM dom=new ODOM();
		dom.load(bis);
		return dom.newCursor();
	}
	
	/**
	 * Parses the bytes like getBytesAsXML, then passes the new cursor to setElement on the
	 * caller's cursor instead of returning it.
	 */
	public static void setXMLAsBytes(OXMLBinaryFormat format,XMLCursor cursor,byte[] content)throws Exception{
		StringWriter writer=new StringWriter();
		ByteArrayInputStream bis=new ByteArrayInputStream(content);
		ODOM dom=new ODOM();
		dom.load(bis);
		XMLCursor newcursor=dom.newCursor();
		cursor.setElement(newcursor);
	}

	/**
	 * Reads one record and, when it opens an element, its body: a 4-byte attribute count, that
	 * many attribute records, a 4-byte child count, then each child read recursively. An element
	 * always comes out as an open and close tag pair, so one with no children becomes <p:a></p:a>.
	 * When readHeader returns null, the record was already written in full and nothing more is
	 * read.
	 */
	public static void readBinaryXML(OXMLBinaryFormat format,InputStream in,Writer writer)throws Exception{
		String qname=OXMLCoder.readHeader(format,in,writer); //qname is null when there is something other than element or attribute
		if(qname!=null){
			byte buf[]=readBytes(in,4);
			int attrib_count=OTypeCoder.toInt(buf,0);
			for(int i=0;i<attrib_count;i++){
				OXMLCoder.readHeader(format,in,writer);
			}
			// The start tag closes only after all attributes, because each attribute record
			// appends ' name="value"' to the still open tag.
			writer.write(">");
			buf=readBytes(in,4);
			int element_count=OTypeCoder.toInt(buf,0);
			for(int i=0;i<element_count;i++){
				OXMLCoder.readBinaryXML(format,in,writer);
			}
			writer.write("</"+qname+">");
		}
	}

	/**
	 * Decodes one 4-byte header. Bits 24-31 are the record type and bits 16-23 the namespace ID.
	 * Bits 0-15 are a name point ID or, for custom names, the byte length of the inline name. It
	 * writes the start tag or attribute name plus any value, and returns the qualified name only
	 * when the caller must still read the element's counts. Example: header 0x14010005 is type 20
	 * (int element), namespace 1, name point 5, so four more bytes are read and written as a
	 * complete element.
	 */
	public static String readHeader(OXMLBinaryFormat format,InputStream in,Writer writer)throws Exception{
		byte buf[]=readBytes(in,4);
		int header=OTypeCoder.toInt(buf,0);
		// Masking with 0xff undoes the sign extension of >> when the type byte has its top bit
		// set.
		int type=(header>>24)&0xff;
		String qname="";

		// Types 5 through 9 carry a 24-bit text length instead of a name, so they are handed off
		// whole.
		if(OXMLNamePoint.isNotElementOrAttributeType(type)){
			OXMLCoder.readNonElementXML(format,in,header,writer);
			return null;
		}else if(type==OXMLNamePoint.TYPE_ATTRIBUTE_CUSTOM_NAME || type==OXMLNamePoint.TYPE_ELEMENT_CUSTOM_NAME){
			int nsid=(header>>16)&0xff;
			int bname_len=header&0xffff; //String length
			byte[] bname=readBytes(in,bname_len);
			
			String name=OTypeCoder.toString(bname);
			// A custom name is written as stored, with no namespace prefix added.
			qname=name;
			if(OXMLNamePoint.isElementType(type)){
				writer.write("<"+qname);
			}else{
				writer.write(" "+qname+"=");
			}
		}else{
			int nsid=(header>>16)&0xff;
			int npid=header&0xffff;
			
			// An unknown namespace ID throws from the list lookup, and an unknown name point ID
			// gives null, which fails at np.getName().
			OXMLNameSpace ns=format.getXMLNameSpaceByID(nsid);
			String prefix=ns.getPrefix();
			OXMLNamePoint np=ns.getNamePoint(npid);
			String uqname=np.getName();
			qname=prefix+":"+uqname;
			if(OXMLNamePoint.isElementType(type)){
				writer.write("<"+qname);
			}else{
				writer.write(" "+qname+"=");
			}
		}
		
		// Attribute values are a 4-byte byte length followed by the encoded string, escaped on
		// output. Custom-named attributes always arrive in this form because writeHeader writes
		// them as string attributes.
		if(type==OXMLNamePoint.TYPE_ATTRIBUTE || type==OXMLNamePoint.TYPE_STRING_ATTRIBUTE || type==OXMLNamePoint.TYPE_ATTRIBUTE_CUSTOM_NAME){
			byte[] ibuf=readBytes(in,4);
			int bstrlen=OTypeCoder.toInt(ibuf,0);			//string length
			
			byte[] bstr=readBytes(in,bstrlen);
			String s=OTypeCoder.toString(bstr);
			
			writer.write("\""+XMLWriter.convertStringToXMLText(s)+"\"");
			return null;
		}else if(type==OXMLNamePoint.TYPE_SHORT_ATTRIBUTE || type==OXMLNamePoint.TYPE_SHORT_ELEMENT){
			byte[] ibuf=readBytes(in,2);
			int i=OTypeCoder.toShort(ibuf,0);
			if(type==OXMLNamePoint.TYPE_SHORT_ATTRIBUTE){
				writer.write("\""+i+"\"");
			}else{
				writer.write(">"+i+"</"+qname+">");
			}
			return null;
		}else if(type==OXMLNamePoint.TYPE_INT_ATTRIBUTE || type==OXMLNamePoint.TYPE_INT_ELEMENT){
			byte[] ibuf=readBytes(in,4);
			int i=OTypeCoder.toInt(ibuf,0);
			
			if(type==OXMLNamePoint.TYPE_INT_ATTRIBUTE){
				writer.write("\""+i+"\"");
			}else{
				writer.write(">"+i+"</"+qname+">");
			}
			return null;
		}else{
			
			// Plain, custom-name and string elements, and any type code not listed above, return
			// the name so the caller reads the element body.
			return qname;
		}
	}
	
	/**
	 * The low 24 bits of the header give the byte length, e.g. 0x06000003 is a 3-byte comment.
	 * Comments and processing instructions are wrapped in their delimiters unescaped. Text,
	 * notation and document records are escaped as character data.
	 */
	public static void readNonElementXML(OXMLBinaryFormat format,InputStream in,int header,Writer writer)throws Exception{
		int type=(header>>24)&0xff;
			int blen=header&0xffffff;
			byte bstr[]=readBytes(in,blen);
			String s=OTypeCoder.toString(bstr);
			if(type==OXMLNamePoint.TYPE_COMMENT){
				writer.write("<!--"+s+"-->");
			}else if(type==OXMLNamePoint.TYPE_PROCESSING_INSTRUCTION){
				writer.write("<?"+s+"?>");
			}else{
				writer.write(XMLWriter.convertStringToXMLText(s));
			}
	}

	/**
	 * Reads exactly len bytes, looping because InputStream.read may return fewer than requested.
	 * Reaching the end of the stream first raises EOFException, and a negative length raises
	 * IOException. The chunk is capped at 8192, so memory grows with the bytes actually received
	 * rather than with the declared length. A len of 0 returns an empty array without reading.
	 */
	private static byte[] readBytes(InputStream in,int len)throws IOException{
		if(len<0){
			throw new IOException("Invalid length: "+len);
		}
		byte[] chunk=new byte[Math.min(len,8192)];
		ByteArrayOutputStream bos=new ByteArrayOutputStream(chunk.length);
		int remaining=len;
		while(remaining>0){
			int n=in.read(chunk,0,Math.min(remaining,chunk.length));
			if(n<0){
				throw new EOFException();
			}
			bos.write(chunk,0,n);
			remaining-=n;
		}
		return bos.toByteArray();
	}

	/**
	 * Non-element nodes become a single length-prefixed record. Elements become a header,
	 * attribute count, attribute records, child count and child records, the layout readBinaryXML
	 * expects.
	 */
	public static void writeBinaryXML(OXMLBinaryFormat format,XMLCursor cursor,OutputStream out)throws Exception{
		byte buf[]=new byte[4];
		int nodetype=cursor.getNodeType();
		boolean is_element=nodetype==XMLCursor.ELEMENT_NODE;
		
		if(!is_element){
			OXMLCoder.writeNonElementXML(format,cursor,nodetype,out);
			return;
		}else{
			/////NS written in start tag
			int flags=OXMLCoder.writeHeader(format,cursor,XMLCursor.ELEMENT_NODE,out);
			// A simple element ends with its header, and no counts follow.
			if((flags&OXMLNamePoint.FLAG_SIMPLE_ELEMENT)!=0) return;
			
			TreeMap attributes=new TreeMap();
			
			////NS written in fullname
			int attrib_count=cursor.getAttributeCount();
			for(int i=0;i<attrib_count;i++){
				XMLCursor attrib=cursor.getAttributeByOrder(i);
				int attrib_nameid=attrib.getAttributeNameID();	//in fullname format
				// The key puts the name ID in the high 32 bits and the attribute's position in the
				// low 32. The TreeMap therefore orders attributes by name ID and keeps document
				// order among equal IDs; e.g. name ID 0x00010002 at position 3 gives
				// 0x0001000200000003.
				attributes.put(new Long(((long)attrib_nameid<<32)|i),attrib);
			}
			// The count precedes the records and matches them, since each position yields a
			// distinct key.
			OTypeCoder.toBytes(attrib_count,buf,0);
			out.write(buf,0,4);
			//attributes sorted by name id
			Iterator iter=attributes.values().iterator();
			while(iter.hasNext()){
				XMLCursor attrib=(XMLCursor)iter.next();
				writeHeader(format,attrib,XMLCursor.ATTRIBUTE_NODE,out);
			}
			
			// In the property-bag form only element children are counted and written, sorted by
			// name ID like attributes, so text and other non-element children are left out.
			if((flags&OXMLNamePoint.FLAG_CHILD_PROPERTYBAG)!=0){
				TreeMap child_elements=new TreeMap();
				////NS written in fullname
				int child_element_count=0;
				int child_count=cursor.getChildCount();
				for(int i=0;i<child_count;i++){
					XMLCursor child=cursor.getChild(i);
					if(child.isElement()){
						int child_nameid=child.getElementNameID();
						child_elements.put(new Long(((long)child_nameid<<32)|i),child);
						child_element_count++;
					}
				}
				OTypeCoder.toBytes(child_element_count,buf,0);
				out.write(buf,0,4);
				iter=child_elements.values().iterator();
				while(iter.hasNext()){
					XMLCursor child=(XMLCursor)iter.next();
					OXMLCoder.writeBinaryXML(format,child,out);
				}
			}else if((flags&OXMLNamePoint.FLAG_SIMPLE_ELEMENT)==0){
				int child_count=cursor.getChildCount();
				OTypeCoder.toBytes(child_count,buf,0);
				out.write(buf,0,4);
				for(int i=0;i<child_count;i++){
					XMLCursor child=cursor.getChild(i);
					OXMLCoder.writeBinaryXML(format,child,out);
				}
			}
		}
	}
	
	/**
	 * Writes the 4-byte name header for an element or attribute, then whatever value its name
	 * point type calls for, and returns npflag. A namespace ID of NS_CUSTOM or a name point ID of
	 * NP_CUSTOM means there is no table entry, so the name is written inline after the header. The
	 * reader takes that name's length from 16 bits, so it must encode to at most 65535 bytes. A
	 * custom-named element gets no value bytes because nptype stays 0.
	 */
	public static int writeHeader(OXMLBinaryFormat format,XMLCursor cursor,int nodetype,OutputStream out)throws Exception{
		byte buf[]=new byte[4];
		OXMLNameSpace ns=null;
		OXMLNamePoint np=null;
		int nptype=0;
		int npflag=0;
		
		//node type 1 = element, otherwise attribute
		int nameid=(nodetype==XMLCursor.ELEMENT_NODE)?cursor.getElementNameID():cursor.getAttributeNameID();
		int nsid=(nameid>>16)&0xff;
		int npid=nameid&0xffff;
		
		if(nsid==OXMLNameSpace.NS_CUSTOM || npid==OXMLNamePoint.NP_CUSTOM){
			String name=(nodetype==XMLCursor.ELEMENT_NODE)?cursor.getElementNameString():cursor.getAttributeNameString();
			byte[] bname=OTypeCoder.toBytes(name);
			int output_name;
			if(nodetype==XMLCursor.ELEMENT_NODE){
				output_name=(OXMLNamePoint.TYPE_ELEMENT_CUSTOM_NAME<<24)|(nsid<<16)|bname.length;
			}else{
				output_name=(OXMLNamePoint.TYPE_ATTRIBUTE_CUSTOM_NAME<<24)|(nsid<<16)|bname.length;
				nptype=OXMLNamePoint.TYPE_STRING_ATTRIBUTE;
			}
			OTypeCoder.toBytes(output_name,buf,0);
			out.write(buf);
			out.write(bname,0,bname.length);
		}else{
			ns=format.getXMLNameSpaceByID(nsid);
			np=ns.getNamePoint(npid);
			nptype=np.getType();
			// The name point's type replaces the top byte, and the low 24 bits keep the namespace
			// and name point IDs unchanged.
			int output_name=(nptype<<24)|(nameid&0xffffff);
			OTypeCoder.toBytes(output_name,buf,0);
			out.write(buf);
		}
		
		if(nptype==OXMLNamePoint.TYPE_ATTRIBUTE || nptype==OXMLNamePoint.TYPE_STRING_ATTRIBUTE){
			String str=cursor.getAttributeStringValue();
			byte[] bstr=OTypeCoder.toBytes(str);
			int val=bstr.length;
			OTypeCoder.toBytes(val,buf,0);
			out.write(buf);
			out.write(bstr);
		}else if(nptype==OXMLNamePoint.TYPE_SHORT_ATTRIBUTE || nptype==OXMLNamePoint.TYPE_SHORT_ELEMENT){
			String str=cursor.getStringValue();
			// The text must parse as a decimal int or NumberFormatException is thrown. The cast
			// keeps only the low 16 bits, so 40000 is stored as the bits of -25536.
			int i=Integer.parseInt(str);
			byte [] ibuf=new byte[2];
			OTypeCoder.toBytes((short)i,ibuf,0);
			out.write(ibuf);
		}else if(nptype==OXMLNamePoint.TYPE_INT_ATTRIBUTE || nptype==OXMLNamePoint.TYPE_INT_ELEMENT){
			String str=cursor.getStringValue();
			int i=Integer.parseInt(str);
			byte [] ibuf=new byte[4];
			OTypeCoder.toBytes(i,ibuf,0);
			out.write(ibuf);
		}
		
		return npflag;	//no flag set
	}
	
	/**
	 * Writes a text-like node as one header, whose top byte is the record type and whose low 24
	 * bits hold the byte length of its string value, followed by those bytes. The reader masks
	 * that length to 24 bits, so values must encode to under 16 MiB. Any node type not listed,
	 * such as plain text, is coded as TYPE_TEXT.
	 */
	public static void writeNonElementXML(OXMLBinaryFormat format,XMLCursor cursor,int nodetype,OutputStream out)throws Exception{
		int type=OXMLNamePoint.TYPE_TEXT;
		
		switch(nodetype){
		case XMLCursor.COMMENT_NODE:
			type=OXMLNamePoint.TYPE_COMMENT;
			break;
		case XMLCursor.PROCESSING_INSTRUCTION_NODE:
			type=OXMLNamePoint.TYPE_PROCESSING_INSTRUCTION;
			break;
		case XMLCursor.NOTATION_NODE:
			type=OXMLNamePoint.TYPE_NOTATION;
			break;
		default:
			type=OXMLNamePoint.TYPE_TEXT;
			break;
		}

		String str=cursor.getStringValue();
		byte[] bstr=OTypeCoder.toBytes(str);
		int val=(type<<24)|bstr.length;
		byte buf[]=new byte[4];
		OTypeCoder.toBytes(val,buf,0);
		out.write(buf);
		out.write(bstr);
	}
}
