/*
 * Keeps a named document as a map of items in memory and converts it to and from a length-prefixed
 * byte image, which a storage engine looked up per path stores. load reads the image and parse
 * fills the item map, while save runs unparse and stores the result. Edits through putItem,
 * removeItem and the add and remove keyword methods stamp the document time and write nothing
 * until save is called. writeDocument and writeItem produce the same layout from IItem arrays
 * without an instance.
 */
package com.welrovex.webstore;

import com.welrovex.client.OTypeCoder;
import com.welrovex.system.OStorageEngineRegistry;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * OWebDocument
 * 
 * Format - <i>String</i> (Document Name) <br>
 * <i>long</i> (Last Access) <br>
 * <i>int</i> (Item Count)<br>
 * <loop for Item Count> <i>String</i> (Item Name) <i>byte[]</i> (Item Value) <i>long</i> (Last
 * Modified) <i>int</i> (List Count) <i>String</i>[List Count] (List) </loop>
 */
public class OWebDocument {

    /**
     * writeDocument
     * 
     * @param name
     * @param lastaccess
     * @param items
     * @throws Exception
     */
    public static byte[] writeDocument(String name, long lastaccess, IItem[] items)
            throws Exception {
        // A null name is written as an empty name, so the length prefix is written in every case.
        if (name == null)
            name = "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bcount = new byte[4];
        byte[] bname = OTypeCoder.toBytes(name);
        // Each string is written as a 4-byte length followed by its bytes, so a name encoding to n
        // bytes gives a header of 4 + n + 8 + 4 bytes before the items.
        OTypeCoder.toBytes(bname.length, bcount, 0);
        bos.write(bcount, 0, bcount.length);
        bos.write(bname, 0, bname.length);
        byte[] blong = new byte[8];
        // The 8-byte field takes the caller's lastaccess here, whereas unparse puts m_LastModified
        // in the same slot, and parse reads it back into m_LastModified.
        OTypeCoder.toBytes(lastaccess, blong, 0);
        bos.write(blong, 0, blong.length);
        // An empty items array writes a count of 0 and no item records.
        int itemcount = items.length;
        OTypeCoder.toBytes(itemcount, bcount, 0);
        bos.write(bcount);
        for (int i = 0; i < itemcount; i++) {
            IItem item = items[i];
            writeItem(item, bos);
        }
        return bos.toByteArray();
    }

    /**
     * writeItem
     * 
     * @param item
     * @param output
     * @throws Exception
     */
    public static void writeItem(IItem item, OutputStream output) throws Exception {
        // One 4-byte buffer is reused for every length prefix, which works because each prefix is
        // written out before the buffer is refilled.
        byte[] bsize = new byte[4];

        // write item name
        byte[] bname = OTypeCoder.toBytes(item.getName());
        OTypeCoder.toBytes(bname.length, bsize, 0);
        output.write(bsize);
        output.write(bname);

        // write item value
        byte[] value = item.getValue();
        OTypeCoder.toBytes(value.length, bsize, 0);
        output.write(bsize);
        output.write(value);

        // write item last modified
        byte[] blong = new byte[8];
        OTypeCoder.toBytes(item.getLastModified(), blong, 0);
        output.write(blong);

        // write list item
        String[] lists = item.getKeywords();
        // Keywords are written as a count, then each as a length plus its bytes, so an empty
        // keyword array costs only the 4-byte count.
        OTypeCoder.toBytes(lists.length, bsize, 0);
        output.write(bsize);
        for (int i = 0; i < lists.length; i++) {
            byte[] bitem = OTypeCoder.toBytes(lists[i]);
            OTypeCoder.toBytes(bitem.length, bsize, 0);
            output.write(bsize);
            output.write(bitem);
        }
    }

    /**
     * Holds the name read from the image, or the path given to load when no image exists.
     */
    String m_Name;

    /**
     * Items keyed by name. HashMap order decides the order of records in unparse, so images of
     * equal documents may differ in item order.
     */
    HashMap m_Items = new HashMap();

    /**
     * Set by the mutators and read back from the image's 8-byte field.
     */
    long m_LastModified;

    /**
     * unparse
     *
     * @throws java.lang.Exception
     */
    public byte[] unparse() throws Exception {
        if (m_Name == null)
            m_Name = "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bcount = new byte[4];
        byte[] bname = OTypeCoder.toBytes(m_Name);
        OTypeCoder.toBytes(bname.length, bcount, 0);
        bos.write(bcount, 0, bcount.length);
        bos.write(bname, 0, bname.length);
        byte[] blong = new byte[8];
        OTypeCoder.toBytes(m_LastModified, blong, 0);
        bos.write(blong, 0, blong.length);
        int itemcount = m_Items.size();
        OTypeCoder.toBytes(itemcount, bcount, 0);
        bos.write(bcount);
        Set keyset = m_Items.keySet();
        for (Iterator iter = keyset.iterator(); iter.hasNext();) {
            Object key = iter.next();
            OWebDocumentItem item = (OWebDocumentItem) m_Items.get(key);
            item.writeTo(bos);
        }
        return bos.toByteArray();
    }

    /**
     * parse
     * 
     * @param doc_image
     * @throws Exception
     */
    public void parse(byte[] doc_image) throws Exception {
        int readpos = 0;
        // Fields are read in the order unparse writes them, with readpos advanced past each;
        // System.arraycopy throws if the name runs past the end of the image.
        int bnamesize = OTypeCoder.toInt(doc_image, readpos);
        readpos += 4;
        byte[] bname = new byte[bnamesize];
        System.arraycopy(doc_image, readpos, bname, 0, bname.length);
        this.m_Name = OTypeCoder.toString(bname);
        readpos += bnamesize;
        this.m_LastModified = OTypeCoder.toLong(doc_image, readpos);
        readpos += 8;
        int itemcount = OTypeCoder.toInt(doc_image, readpos);
        readpos += 4;
        // Existing entries are not cleared first, so parsing into a filled document merges the
        // two, and two records with the same name leave only the later one.
        for (int i = 0; i < itemcount; i++) {
            OWebDocumentItem item = new OWebDocumentItem(this);
            readpos = item.readFrom(doc_image, readpos);
            m_Items.put(item.m_Name, item);
        }
    }

    /**
     * exists
     * 
     * @param path
     * @throws Exception
     */
    public synchronized boolean exists(String path) throws Exception {
        // Only checks for a stored image and leaves the document's own fields unchanged.
        byte[] doc_image = OStorageEngineRegistry.getInstance().getStorageEngine(path).lookup(path);
        return (doc_image != null);
    }

    /**
     * load
     * 
     * @param path
     * @throws Exception
     */
    public synchronized void load(String path) throws Exception {
        // m_Name starts as the path and is replaced by the stored name when parse runs. With no
        // image, items already in the map stay in place.
        m_Name = path;
        byte[] doc_image = OStorageEngineRegistry.getInstance().getStorageEngine(path).lookup(path);
        if (doc_image == null)
            return;

        parse(doc_image);
    }

    /**
     * save
     *
     */
    public synchronized void save(String path) throws Exception {
        // The whole document is encoded on each save and handed to the engine under path.
        byte[] channel_image = unparse();
        OStorageEngineRegistry.getInstance().getStorageEngine(path).put(path, channel_image);
    }

    /**
     * delete
     * 
     */
    public synchronized void delete(String path) throws Exception {
        OStorageEngineRegistry.getInstance().getStorageEngine(path).remove(path, true);
    }

    /**
     * move
     * 
     * @param oldpath
     * @param newpath
     */
    public synchronized void move(String oldpath, String newpath) throws Exception {
        // The engine is chosen from oldpath alone, and this object's fields are left unchanged.
        OStorageEngineRegistry.getInstance().getStorageEngine(oldpath).move(oldpath, newpath);
    }

    /**
     * getModifiedItemsSince
     * 
     * @param lists
     * @param last_access
     */
    public synchronized OWebDocumentItem[] getModifiedItemsSince(String[] lists, long last_access) {
        ArrayList itemlist = new ArrayList();
        Set set = m_Items.keySet();
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            OWebDocumentItem item = (OWebDocumentItem) m_Items.get(iter.next());
            // The time test is strict, so an item modified exactly at last_access is left out:
            // with last_access 100, items stamped 100 and 101 give only the one at 101.
            if (item.m_LastModified > last_access && item.isInList(lists)) {
                itemlist.add(item);
            }
        }
        OWebDocumentItem[] items = new OWebDocumentItem[itemlist.size()];
        itemlist.toArray(items);
        return items;
    }

    /**
     * putItem
     * 
     * @param name
     * @param value
     * @param lists
     */
    public synchronized void putItem(String name, byte[] value, String[] lists) {
        // The document timestamp moves even when an existing item is only updated, and a new name
        // gets a fresh item before setValue fills it.
        m_LastModified = System.currentTimeMillis();
        OWebDocumentItem item = (OWebDocumentItem) m_Items.get(name);
        if (item == null) {
            item = new OWebDocumentItem(this);
            m_Items.put(name, item);
        }
        item.setValue(name, value, lists);
    }

    /**
     * removeItem
     * 
     * @param name
     */
    public synchronized void removeItem(String name) {
        // Stamps the document even if no item by that name exists.
        m_LastModified = System.currentTimeMillis();
        m_Items.remove(name);
    }

    /**
     * onItemModified
     * 
     * @param name
     */
    public synchronized void onItemModified(String name) {
        // The item gets the same timestamp as the document. The name must be present, or item is
        // null and the field write throws NullPointerException.
        m_LastModified = System.currentTimeMillis();
        OWebDocumentItem item = (OWebDocumentItem) m_Items.get(name);
        item.m_LastModified = m_LastModified;
    }

    /**
     * onItemRestored
     * 
     * @param name
     * @param last_modified
     */
    public synchronized void onItemRestored(String name, long last_modified) {
        OWebDocumentItem item = (OWebDocumentItem) m_Items.get(name);
        // Sets the given time without touching m_LastModified, so a restore does not count as a
        // document change.
        item.m_LastModified = last_modified;
    }

    /**
     * listItemKeywords
     * 
     * @param name
     */
    public synchronized String[] listItemKeywords(String name) {
        // Throws NullPointerException for an unknown name, as the add and remove keyword methods
        // below also do.
        OWebDocumentItem item = (OWebDocumentItem) m_Items.get(name);
        return item.getKeywords();
    }

    /**
     * addItemKeywords
     * 
     * @param name
     * @param keywords
     */
    public synchronized void addItemKeywords(String name, String[] keywords) {
        m_LastModified = System.currentTimeMillis();
        OWebDocumentItem item = (OWebDocumentItem) m_Items.get(name);
        item.addKeywords(keywords);
    }

    /**
     * removeItemKeywords
     * 
     * @param name
     * @param keywords
     */
    public synchronized void removeItemKeywords(String name, String[] keywords) {
        m_LastModified = System.currentTimeMillis();
        OWebDocumentItem item = (OWebDocumentItem) m_Items.get(name);
        item.removeKeywords(keywords);
    }

}
