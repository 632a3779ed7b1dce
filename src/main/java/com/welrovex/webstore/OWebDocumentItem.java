/*
 * Holds one stored item (a name, raw value bytes, a last-modified time and a keyword array) and
 * moves it between three forms. setPropsValue and getPropsValue treat the value as "key=value"
 * lines, and writePropsValueToJSON writes the same lines as a quoted object. writeTo and readFrom
 * share one binary layout: a 4-byte name length and the name, a 4-byte value length and the value,
 * an 8-byte timestamp, a 4-byte keyword count, then each keyword with its own 4-byte length. The
 * keyword methods swap m_Lists for a newly built array rather than editing it in place.
 */
package com.welrovex.webstore;

import com.welrovex.client.OTypeCoder;
import com.welrovex.system.StringUtil;

import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A WebDocumentItem represents an item in a WebDocument.  View the WebDocument
 * class for details of how items are used in WelroVex.
 * 
 * @see OWebDocument
 */
public class OWebDocumentItem implements IItem {
    public OWebDocument m_Document;
    public String m_Name;
    public byte[] m_Value;
    public long m_LastModified;
    /**
     * isInList, writeTo, getPropsValue and writePropsValueToJSON read this without a null check,
     * so it must be set before they run; addKeywords and removeKeywords accept null.
     */
    public String[] m_Lists;
    /**
     * No method in this class assigns this, so setValue and readFrom leave it unchanged.
     */
    public long m_Length;
    

    public OWebDocumentItem(OWebDocument doc) {
        m_Document=doc;
    }

    public String getName() {
        return m_Name;
    }


    public byte[] getValue() {
        return m_Value;
    }


    public long getLastModified() {
        return m_LastModified;
    }
    
    public String[] getKeywords(){
        return m_Lists;
    }
    
    /**
     * Returns true on the first equal pair found, so an empty list or an empty keyword array gives
     * false.
     */
    public boolean isInList(String[] list){
        for (int i=0; i<list.length; i++){
            for (int j=0; j<m_Lists.length; j++){
                if (list[i].equals(m_Lists[j])){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Stores the given arrays as passed and stamps the current time; setPropsValue, by contrast,
     * leaves the timestamp alone.
     */
    public void setValue(String name, byte[] value, String[] lists){
        m_Name = name;
        m_Value = value;
        m_LastModified = System.currentTimeMillis();
        m_Lists=lists;
    }
    
    public Date getLastModifiedDate() {
        return new Date(m_LastModified);
    }
    


    public long getLength() {
        return m_Length;
    }

    
    /**
     * Replaces the whole value with one "key=value\n" line per entry, in the map's iteration
     * order; a key containing '=' is split at its first '=' when read back.
     */
    public void setPropsValue(HashMap map){
        
        StringBuffer buf = new StringBuffer();
        Set keyset = map.keySet();
        Iterator iter = keyset.iterator();
		
        while (iter.hasNext()){
            String key = (String)iter.next();
            String value = (String)map.get(key);
            
            buf.append(key+"="+value+"\n");
        }

		m_Value=OTypeCoder.toBytes(buf.toString());
    }
    
    public HashMap getPropsValue(){
        HashMap map = new HashMap();
        
        
        // Each line is split at its first '=', so "a=b=c" yields key "a" and value "b=c"; a line
        // with no '=' makes substring(0, -1) throw. The three puts below come last and so replace
        // any stored keys of the same names.
        String szprops = OTypeCoder.toString(m_Value);
        String[] props = StringUtil.tokenizeList(szprops,'\n');
        for (int i=0; i<props.length; i++){
            int delim = props[i].indexOf('=');
            String key = props[i].substring(0, delim);
            String value = props[i].substring(delim+1);
            
            map.put(key, value );
        }
        
        map.put("Name", m_Name);
        map.put("LastModified", Long.toString(m_LastModified));
        map.put("Keywords", StringUtil.createList(m_Lists,','));
        
        return map;
    }
    
    public void writePropsValueToJSON(Writer writer) throws Exception{
        
        // Every stored pair is written with a trailing comma, and the fixed Keywords entry ends
        // the object without one.
        writer.write("{");
        
        String szprops = OTypeCoder.toString(m_Value);
        String[] props = StringUtil.tokenizeList(szprops,'\n');
        for (int i=0; i<props.length; i++){
            int delim = props[i].indexOf('=');
            String key = props[i].substring(0, delim);
            String value = props[i].substring(delim+1);
            
            writer.write("'" + StringUtil.jsStringEncode(key) + "':'" + StringUtil.jsStringEncode(value) + "',");
        }
        
        writer.write("'Name':'" + StringUtil.jsStringEncode(m_Name) + "',");
        writer.write("'LastModified':'" + Long.toString(m_LastModified) + "',");
        writer.write("'Keywords':'" + StringUtil.jsStringEncode(StringUtil.createList(m_Lists,',')) + "'");
        
        writer.write("}");
    }
    
    /**
     * readFrom expects exactly this field order and these widths: 4-byte counts and an 8-byte
     * timestamp.
     */
    public void writeTo(OutputStream output) throws Exception{
        byte[] bsize = new byte[4];
        
        byte[] bname = OTypeCoder.toBytes(m_Name);
        OTypeCoder.toBytes(bname.length, bsize, 0);
        output.write(bsize);
        output.write(bname);
        
        OTypeCoder.toBytes(m_Value.length, bsize, 0);
        output.write(bsize);
        output.write(m_Value);
        
        
        byte[] blong = new byte[8];
        OTypeCoder.toBytes(m_LastModified, blong, 0);
        output.write(blong);
        
        OTypeCoder.toBytes(m_Lists.length, bsize, 0);
        output.write(bsize);
        for (int i=0; i<m_Lists.length; i++){
            byte[] bitem = OTypeCoder.toBytes(m_Lists[i]);
            OTypeCoder.toBytes(bitem.length, bsize, 0);
            output.write(bsize);
            output.write(bitem);
        }
    }
    

    /**
     * Returns the position just past this item, so a caller can read several items back to back
     * from one buffer.
     */
    public int readFrom(byte[] bitem, int offset) throws Exception{
        int readpos=offset;
        // checkLength runs before the allocation, so a corrupt count throws instead of creating a
        // huge or negative-sized array.
        int bnamesize = checkLength(bitem, readpos, OTypeCoder.toInt(bitem, readpos), 1); readpos+=4;
        byte[] bname = new byte[bnamesize];
        System.arraycopy(bitem, readpos, bname, 0, bnamesize); readpos+=bnamesize;
        m_Name = OTypeCoder.toString(bname);
        
        
        int bvaluesize = checkLength(bitem, readpos, OTypeCoder.toInt(bitem, readpos), 1); readpos+=4;
        m_Value = new byte[bvaluesize];
        System.arraycopy(bitem, readpos, m_Value, 0, bvaluesize); readpos+=bvaluesize;
        
        m_LastModified = OTypeCoder.toLong(bitem, readpos); readpos+=8;
        
        // Unit 4 because each keyword needs at least its own 4-byte length prefix, even when it is
        // empty.
        int blistsize = checkLength(bitem, readpos, OTypeCoder.toInt(bitem, readpos), 4); readpos+=4;
        m_Lists = new String[blistsize];
        for (int i=0; i<blistsize; i++){
            int bentrysize = checkLength(bitem, readpos, OTypeCoder.toInt(bitem, readpos), 1); readpos+=4;
            byte[] bentry = new byte[bentrysize];
            System.arraycopy(bitem, readpos, bentry, 0, bentry.length); readpos+=bentrysize;
            m_Lists[i] = OTypeCoder.toString(bentry);
        }
        
        return readpos;
    }

    /**
     * Counts only the bytes after the 4-byte count field, using long math so a large count cannot
     * overflow. Example: with 20 bytes of data and sizepos 0, 16 bytes are available; a count of
     * 16 passes and 17 throws.
     */
    private static int checkLength(byte[] data, int sizepos, int count, int unit) throws Exception {
        long available = (long)data.length - ((long)sizepos + 4);
        if (count < 0 || (long)count * unit > available) {
            throw new Exception("Invalid length " + count + " in item data");
        }
        return count;
    }

    /**
     * Given a parent path in the form of xx/yy/zz/, returns the
     * subfolder name, which is the element in the path immediately
     * following the specified parent path.
     * @param parentpath - the folder path to reference
     * @return - the name of the subfolder in parentpath
     */
    public String getSubFolderName(String parentpath) {
        // Expects m_Name to start with parentpath and to have a slash after it. Example: name
        // "a/b/c/doc" with parent "a/" gives subpath "b/c/doc" and returns "b". With no later
        // slash, indexOf gives -1 and the substring call throws.
        String subpath=m_Name.substring(parentpath.length());
        int firstslash=subpath.indexOf("/");
        return subpath.substring(0, firstslash);
    }
    
    /**
     * Keeps the existing order and appends only keywords not already present. The check also
     * covers words added earlier in this call, so repeats inside the argument are added once.
     */
    public void addKeywords(String[] keywords) {
        ArrayList list = new ArrayList();
        if (m_Lists!=null){
    	    for (int i=0; i<m_Lists.length; i++){
    	        list.add(m_Lists[i]);
        	}
    	}
        for (int i=0; i<keywords.length; i++){
            if (list.indexOf(keywords[i])==-1){
                list.add(keywords[i]);
            }
        }
        
        String [] lists = new String[list.size()];
        list.toArray(lists);
        m_Lists = lists;
    }
    

    /**
     * Drops every occurrence of each matching keyword and keeps the rest in their order.
     */
    public void removeKeywords(String[] keywords) {
        if (m_Lists==null) return;
        ArrayList list = new ArrayList();
        for (int i=0; i<m_Lists.length; i++){
            boolean found=false;
            for (int j=0; j<keywords.length; j++){
                if (m_Lists[i].equals(keywords[j])){
                    found=true;
                    break;
                }
            }
            if (!found){
                list.add(m_Lists[i]);
            }
        }
        
        String [] lists = new String[list.size()];
        list.toArray(lists);
        m_Lists = lists;
    }

}
