/*
 * Keeps a sorted String-to-int map on disk, split into bucket files under one root directory plus
 * an index file listing each bucket's file name and first key. Each bucket is an Object array
 * whose first half holds sorted keys and whose second half holds the matching Integer values.
 * findBucket picks a bucket by first key, a binary search inside it finds the slot, and a full
 * bucket splits in two. Recently used bucket arrays stay cached, most recent first, and every
 * change is written straight to disk through a rename-to-.bak step that the constructor undoes if
 * a write stopped midway.
 */
package com.welrovex.system;

import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OPortalXP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class OTransactionalStringMap
	implements IStringMap
{

   /**
    * Shared instance, created on the first getInstance call and rooted under the system directory.
    */
   static OTransactionalStringMap g_Instance;

   public static OTransactionalStringMap getInstance()
	      throws Exception
   {
      if(g_Instance == null)
      {
	 String rootpath = OPortalXP.g_SystemDir + "/data/com/welrovex/system/OTransactionalStringMap";
	 g_Instance = new OTransactionalStringMap(rootpath);
      }
      return g_Instance;
   }

   /**
    * Maximum array length of a bucket, counting key and value slots; an insert that reaches it
    * splits the bucket, so with 1024 a saved bucket holds at most 511 entries.
    */
   public int BUCKETSIZE = 1024;
   /**
    * Capacity of the bucket cache; it sizes the cache arrays when they are created, so changing it
    * later does not resize them.
    */
   public int CACHED_BUCKETS = 128;

   public static final int STRINGARRAY = 1;
   public static final int STRINGMAP = 2;
   public static final int BLOBARRAY = 3;

   /**
    * Selects the encoding used by the bucket and index code; the constructor always sets
    * STRINGMAP, with string keys and int values.
    */
   protected int m_Kind = STRINGMAP;
   protected String m_RootPath;

   /**
    * Written as the first int of the index file and read back from it; no method here changes it.
    */
   protected int m_Size;
   /**
    * Parallel lists indexed by bucket id: each bucket's first key, searched by findBucket, and its
    * file name. Ids shift when a bucket is inserted, but a bucket's name stays, so its file keeps
    * its name.
    */
   protected ArrayList m_BucketFirsts = new ArrayList();
   protected ArrayList m_BucketNames = new ArrayList();

   /**
    * Cache slots in most-recently-used order; -1 marks an empty slot, and getBucket,
    * shuffleToFirst and insertBucket stop scanning at the first -1.
    */
   protected int[] m_CachedBucketIDs = new int[CACHED_BUCKETS];
   protected Object[] m_CachedBucketContents = new Object[CACHED_BUCKETS];


   
   public OTransactionalStringMap(String rootpath) 
	   throws Exception
   {
      m_RootPath = rootpath;
      m_Kind = STRINGMAP;
      // Backups are restored before loading so the index read is the last complete one; the bucket
      // check runs after loading because it needs the bucket names.
      checkIndexIntegrity();
      loadBucketIndex();
      checkBucketsIntegrity();
   }
   
   /**
    * @param key should be a String for STRINGMAP
    * @param value only used for STRINGMAP
    */
   @Override
   public synchronized void put(Object key, int value)
      throws Exception
   {
	  // quickPut already saves the bucket file; saving the index afterwards records any new bucket
	  // or changed first key.
	  quickPut(key, value);
	  saveBucketIndex();
   }

   @Override
   public void remove(Object key)
      throws Exception
   {
	  // Runs the insert path with removing set, then saves the index because removing a bucket's
	  // first key changes it.
	  doQuickPut(key, -1, true);
	  saveBucketIndex();
   }

   @Override
   public void quickPut(Object key, int value)
      throws Exception
   {
      // Saves only the touched bucket files; the index file is rewritten only by put, remove or
      // loading, so new buckets and first keys created here reach it at the next such call.
      doQuickPut(key, value, false);
   }

   private synchronized void doQuickPut(Object key, int value, boolean removing)
      throws Exception
   {
      int bucketid = findBucket(key);
      Object[] content = getBucket(bucketid);
      // getBucket returns null only when no bucket exists, so the first insertion into an empty
      // map creates bucket 0 here.
      if(content == null)
      {
	 content = insertBucket(bucketid);
      }

      int start;
      int end;
      int midpoint;
      int i;
      // midpoint is the key count: key k sits at content[k] and its value at content[midpoint+k].
      // The search narrows [start,end) over keys only and, on a miss, leaves i equal to start, the
      // insertion point.
      midpoint = (end = content.length / 2);
      start = 0;
      i = 0;
      while(start < end)
      {
	 i = (start + end) / 2;
	 int cmp = ((Comparable)content[i]).compareTo(key);
	 
	 // found.
	 if (cmp == 0) {
		 if(removing){
			 // drop the key at i and its value at midpoint+i
			 Object[] new_content = new Object[content.length-2];
			 // Builds an array two slots shorter. Removing b (i=1) from [a,b,c,1,2,3] copies a,
			 // then c and 1 as one block, then 3, giving [a,c,1,3].
			 System.arraycopy(content, 0, new_content, 0, i);
			 System.arraycopy(content, i+1, new_content, i, midpoint-1);
			 System.arraycopy(content, midpoint+i+1, new_content, midpoint+i-1, midpoint-i-1);
			 // Later lookups read the cached array, so the new array must replace it; the value
			 // update in the else branch edits the cached array in place.
			 for(int j = 0; j < m_CachedBucketIDs.length; j++)
			    if(m_CachedBucketIDs[j] == bucketid)
			       m_CachedBucketContents[j] = new_content;
			 content = new_content;
		 }else
  		 content[midpoint+i] = new Integer(value);
   		
		 // Keeps the index's first key equal to content[0] so findBucket keeps routing keys here.
		 if(i==0 && content.length > 0) m_BucketFirsts.set(bucketid, content[0]);
   		saveBucket(bucketid, content);
		 return;
	 }

	 if(cmp > 0)
	    end = i;
	 else if(cmp < 0)
	    i = start = i + 1;
      }

      // i is now where the key should be inserted
      int newmidpoint = midpoint + 1;
      Object[] new_content;
      // Keys and values before i are copied, the new pair goes to i and newmidpoint+i, and the
      // rest shift up one. Inserting b=2 into [a,c,1,3] (i=1) gives [a,b,c,1,2,3].
      new_content = new Object[content.length + 2];
      if(i > 0)
      {
	 System.arraycopy(content, 0, new_content, 0, i);
	 System.arraycopy(content, midpoint, new_content, newmidpoint, i);
      }

      new_content[i] = key;
      new_content[newmidpoint + i] = new Integer(value);
      if(midpoint - i > 0)
      {
	 System.arraycopy(content, i, new_content, i+1, midpoint - i);
	 System.arraycopy(content, midpoint + i, new_content, newmidpoint + i+1, midpoint - i);
      }

      // Buckets grow two slots at a time, so an even BUCKETSIZE is reached exactly; below it the
      // bucket is just saved, at it the bucket splits.
      if(new_content.length < BUCKETSIZE)
      {
	 // if the bucket is in cache, update that
	 for(int j = 0; j < m_CachedBucketIDs.length; j++)
	 {
	    if(m_CachedBucketIDs[j] == bucketid)
	    {
	       // update cached contents and write bucket to file
	       m_CachedBucketContents[j] = new_content;
	       break;
	    }
	 }
    	// Position 0 means a new first key, as when a key sorts below every first key and
    	// findBucket falls back to bucket 0, or the bucket was just created.
    	if(i==0) m_BucketFirsts.set(bucketid, new_content[0]);
    
	 saveBucket(bucketid, new_content);
	 return;
      }

      // otherwise bucket is full and needs to be split
      int halfbucket = BUCKETSIZE >> 1;
      int quartbucket = halfbucket >> 1;
      // The new bucket takes id bucketid, so the full bucket and its file become bucketid+1; the
      // lower half is saved under the new name and the upper half keeps the old file.
      insertBucket(bucketid);

      Object[] bucket1 = new Object[ halfbucket ];
      Object[] bucket2 = new Object[ halfbucket ];

      System.arraycopy(new_content, 0, bucket1, 0, quartbucket);
      System.arraycopy(new_content, quartbucket, bucket2, 0, quartbucket);

      System.arraycopy(new_content, halfbucket, bucket1, quartbucket, quartbucket);
      System.arraycopy(new_content, halfbucket + quartbucket, bucket2, quartbucket, quartbucket);

      // update cached bucket contents to avoid reload
      for(int j = 0; j < m_CachedBucketIDs.length; j++)
      {
	 if(m_CachedBucketIDs[j] == bucketid)
	 {
	    // update cached contents and write both buckets to file
	    m_CachedBucketContents[j] = bucket1;
	 }
	 else if(m_CachedBucketIDs[j] == bucketid + 1)
	 {
	    // update cached contents and write both buckets to file
	    m_CachedBucketContents[j] = bucket2;
	 }
      }

      m_BucketFirsts.set(bucketid, bucket1[0]);
      saveBucket(bucketid, bucket1);
      m_BucketFirsts.set(bucketid+1, bucket2[0]);
      saveBucket(bucketid + 1, bucket2);
   }


   @Override
   public synchronized int lookup(Object key)
      throws Exception
   {
      int bucketid = findBucket(key);
      Object[] content = getBucket(bucketid);
      if(content == null)
      {
	 return -1;
      }
      int halfsize = content.length >> 1;
      int start;
      int end;
      end = halfsize;
      start = 0;
      int i = 0;
      while(start < end)
      {
	 i = (start + end) / 2;
	 int cmp = ((Comparable)content[i]).compareTo(key);
	 if(cmp == 0)
	    return ((Integer)content[ i + halfsize ]).intValue();
	 if(cmp > 0)
	    end = i;
	 else if(cmp < 0)
	    i = start = i + 1;
      }
       
      // -1 also means not found, so a stored value of -1 reads the same as a missing key.
      return -1;
   }

   /**
    * Returns the bucket whose first key equals key, or the last one whose first key is smaller.
    * With firsts [a, m, t], key p ends with start 2 and gives bucket 1; a key below a, or an empty
    * index, gives 0.
    */
   protected int findBucket(Object key)
   {
      int start;
      int end;
      end = m_BucketFirsts.size();
      start = 0;
      int i = 0;
      while(start < end)
      {
	 i = (start + end) / 2;
	 int cmp = ((Comparable)m_BucketFirsts.get(i)).compareTo(key);
	 if(cmp == 0)
	    return i;
	 if(cmp > 0)
	    end = i;
	 else if(cmp < 0)
	    i = start = i + 1;
      }

      if(start - 1 > 0)
	 return start - 1;
      else
	 return 0;
   }

   Object[] getBucket(int bucketid) throws Exception
   {
      int i;
      // A cached bucket not already in slot 0 moves to the front; a miss reads the file and also
      // goes to the front.
      for(i = 0; i < m_CachedBucketIDs.length && m_CachedBucketIDs[i] != -1; i++)
	 if(m_CachedBucketIDs[i] == bucketid)
	 {
	    int id = m_CachedBucketIDs[i];
	    Object[] content = (Object[])m_CachedBucketContents[i];
	    if(i > 0)
	    {
	       shuffleToFirst(id, content);
	    }
	    return content;
	 }

      Object[] content = loadBucket(bucketid);
      if(content == null)
	 return null;
      shuffleToFirst(bucketid, content);
      
      return content;
   }

   /**
    * Shifts the slots ahead of a found bucket back one and puts it in slot 0; a bucket not found
    * before the first empty slot takes over slot 0.
    */
   private void shuffleToFirst(int bucketid, Object[] content)
   {
      int i;
      // bucket is not at first position, shuffle to first position
      for(i = 0; i < m_CachedBucketIDs.length && m_CachedBucketIDs[i] != -1; i++)
	 if(m_CachedBucketIDs[i] == bucketid)
	 {
	    System.arraycopy(m_CachedBucketIDs, 0, m_CachedBucketIDs, 1, i);
	    System.arraycopy(m_CachedBucketContents, 0, m_CachedBucketContents, 1, i);
	    break;
	 }

      m_CachedBucketIDs[0] = bucketid;
      m_CachedBucketContents[0] = content;
   }

   protected void loadBucketIndex() throws Exception
   {
      // The int array starts filled with 0, which would read as bucket 0 being cached, so every
      // slot is marked empty first.
      for(int i = 0; i < m_CachedBucketIDs.length; i++)
	 m_CachedBucketIDs[i] = -1;

      String indexpath = m_RootPath + "/index";
      File file = new File(indexpath);
      if(!file.exists())
      {
	 // A missing index means a new map: an index with zero buckets is written, which also creates
	 // the root directory.
	 saveBucketIndex();
	 return;
      }

      // read the whole file at once
      int filelen = (int)file.length();
      byte[] rawcontent = new byte[filelen];
      FileInputStream fis = new FileInputStream(file);
      int read = 0;
      while(read < filelen)
      {
	 int chunk = fis.read(rawcontent, read, filelen - read);
	 if(chunk > 0)
	    read += chunk;
      }
      fis.close();
      // Layout: m_Size, bucket count, each name as length plus bytes, then each first key as
      // length plus bytes for STRINGMAP.
      m_Size = OTypeCoder.toInt(rawcontent, 0);
      int size = OTypeCoder.toInt(rawcontent, 4);
      int bpos = 8;
      int i;
      for(i = 0; i < size; i++)
      {
	 int bsize = OTypeCoder.toInt(rawcontent, bpos);
	 bpos += 4;
	 byte[] buf = new byte[bsize];
	 System.arraycopy(rawcontent, bpos, buf, 0, bsize);
	 bpos += bsize;
	 String name = OTypeCoder.toString(buf);
	 m_BucketNames.add(name);
      }

      for(i = 0; i < size; i++)
      {
	 // for STRINGARRAY and BLOBARRAY we have the first position in bucket
	 if(m_Kind == STRINGARRAY || m_Kind == BLOBARRAY)
	 {
	    int firstpos = OTypeCoder.toInt(rawcontent, bpos);
	    bpos += 4;
	    m_BucketFirsts.add(new Integer(firstpos));
	 }
	 // for STRINGMAP we have the first key in bucket
	 else if(m_Kind == STRINGMAP)
	 {
	    int bsize = OTypeCoder.toInt(rawcontent, bpos);
	    bpos += 4;
	    byte[] buf = new byte[bsize];
	    System.arraycopy(rawcontent, bpos, buf, 0, bsize);
	    bpos += bsize;
	    String name = OTypeCoder.toString(buf);
	    m_BucketFirsts.add(name);
	 }
      }
   }

   protected void saveBucketIndex() throws Exception
   {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] bsize = new byte[4];
      OTypeCoder.toBytes(m_Size, bsize, 0);
      bos.write(bsize);
      int size = m_BucketNames.size();
      OTypeCoder.toBytes(size, bsize, 0);
      bos.write(bsize);
      for(int i = 0; i < size; i++)
      {
	 byte[] buf = OTypeCoder.toBytes((String)m_BucketNames.get(i));
	 OTypeCoder.toBytes(buf.length, bsize, 0);
	 bos.write(bsize);
	 bos.write(buf);
      }
      for(int i = 0; i < size; i++)
      {
	 // for STRINGARRAY and BLOBARRAY we have the first position in bucket
	 if(m_Kind == STRINGARRAY || m_Kind == BLOBARRAY)
	 {
	    Integer bucketfirst = (Integer)m_BucketFirsts.get(i);
	    OTypeCoder.toBytes(bucketfirst.intValue(), bsize, 0);
	    bos.write(bsize);
	 }
	 // for STRINGMAP we have the first key in bucket
	 else if(m_Kind == STRINGMAP)
	 {
	    byte[] buf = OTypeCoder.toBytes((String)m_BucketFirsts.get(i));
	    OTypeCoder.toBytes(buf.length, bsize, 0);
	    bos.write(bsize);
	    bos.write(buf);
	 }
      }
      byte[] raw_content = bos.toByteArray();
      writeIndexFile(raw_content);
   }
   
   /**
    * Bytes of the last index written, used to skip rewriting an unchanged index; it starts null,
    * so the first save after construction always writes.
    */
   private byte[] m_IndexFileRawContent;

   private void writeIndexFile(byte[] raw_content) throws Exception {
	   // keep index updates to a minimum
	   if (m_IndexFileRawContent != null && m_IndexFileRawContent.length == raw_content.length) {
		   boolean same = true;
		   for (int i = 0; i < raw_content.length; i++) {
			   if (m_IndexFileRawContent[i] != raw_content[i]) {
				   same = false;
				   break;
			   }
		   }
		   if (same) return;
	   }
	   
	   m_IndexFileRawContent = raw_content; 

      String indexpath = m_RootPath + "/index";
      String indexbackup_path = m_RootPath + "/index.bak";
      
      File indexfile = new File(indexpath);
      File indexfile_parent = indexfile.getParentFile();
      if (!indexfile_parent.exists()) indexfile_parent.mkdirs();
      
      File indexfile_backup = new File(indexbackup_path);
      
      // If the process stops before the backup is deleted below, checkIndexIntegrity restores it
      // at the next construction, replacing a possibly partial new index.
      if(indexfile.exists()) indexfile.renameTo(indexfile_backup);

      FileOutputStream output = new FileOutputStream(indexpath);
      output.write(m_IndexFileRawContent);
      output.flush();
      output.close();
      indexfile_backup.delete();
	}

   
   protected Object[] loadBucket(int bucketid) throws Exception
   {
      // no such bucket
      if(bucketid >= m_BucketNames.size())
	 return null;

      File file = getBucketFile(bucketid);

      // read the whole file at once
      int filelen = (int)file.length();
      byte[] rawcontent = new byte[filelen];
      FileInputStream fis = new FileInputStream(file);
      int read = 0;
      while(read < filelen)
      {
	 int chunk = fis.read(rawcontent, read, filelen - read);
	 if(chunk > 0)
	    read += chunk;
      }
      fis.close();

      // First int is the slot count: keys plus values for STRINGMAP, elements for the other kinds.
      int size = OTypeCoder.toInt(rawcontent, 0);
      Object[] content = new Object[size];
      int i;

      if(m_Kind == STRINGARRAY)
      {
	 int bpos = 4;
	 for(i = 0; i < size; i++)
	 {
	    int strsize = OTypeCoder.toInt(rawcontent, bpos);
	    bpos += 4;
	    content[i] = new String(rawcontent, bpos, strsize);
	    bpos += strsize;
	 }
      }
      else if(m_Kind == STRINGMAP)
      {
	 int bpos = 4;
	 int halfsize = size >> 1;
	 for(i = 0; i < halfsize; i++)
	 {
	    int strsize = OTypeCoder.toInt(rawcontent, bpos);
	    bpos += 4;
	    content[i] = new String(rawcontent, bpos, strsize);
	    bpos += strsize;
	 }
	 for(i = 0; i < halfsize; i++)
	 {
	    content[i+halfsize] = new Integer(OTypeCoder.toInt(rawcontent, bpos));
	    bpos += 4;
	 }
      }
      
      if(m_Kind == BLOBARRAY)
      {
	 int bpos = 4;
	 for(i = 0; i < size; i++)
	 {
	    int strsize = OTypeCoder.toInt(rawcontent, bpos);
	    bpos += 4;
	    content[i] = new byte[strsize];
	    System.arraycopy(rawcontent, bpos, content[i], 0, strsize);
	    bpos += strsize;
	 }
      }
      

      return content;
   }

   protected void saveBucket(int bucketid, Object[] bucket) throws Exception
   {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] bsize = new byte[4];
      int i;

      if(m_Kind == STRINGARRAY)
      {
	 int size = bucket.length;
	 OTypeCoder.toBytes(size, bsize, 0);
	 bos.write(bsize);
	 for(i = 0; i < size; i++)
	 {
	    byte[] buf = OTypeCoder.toBytes((String)bucket[i]);
	    OTypeCoder.toBytes(buf.length, bsize, 0);
	    bos.write(bsize);
	    bos.write(buf);
	 }
      }
      else if(m_Kind == STRINGMAP)
      {
	 int size = bucket.length;
	 OTypeCoder.toBytes(size, bsize, 0);
	 bos.write(bsize);
	 int halfsize = size >> 1;
	 String lastsib = "";
	 for(i = 0; i < halfsize; i++)
	 {
	    byte[] buf = OTypeCoder.toBytes((String)bucket[i]);
	    // Keys longer than 1024 encoded bytes are stored as "#ERROR" instead, with a console
	    // message giving the slot.
	    if (buf.length > 1024) {
	    	System.out.println("WRONG STRING  too long "+i);
	    	buf = OTypeCoder.toBytes("#ERROR");
	    }
	    OTypeCoder.toBytes(buf.length, bsize, 0);
	    bos.write(bsize);
	    bos.write(buf);
	    lastsib = (String)bucket[i];
	 }
	 for(i = 0; i < halfsize; i++)
	 {
	    OTypeCoder.toBytes(((Integer)bucket[i+halfsize]).intValue(), bsize, 0);
	    bos.write(bsize);
	 }
      }
      
      if(m_Kind == BLOBARRAY)
      {
	 int size = bucket.length;
	 OTypeCoder.toBytes(size, bsize, 0);
	 bos.write(bsize);
	 for(i = 0; i < size; i++)
	 {
	    byte[] buf = (byte[])bucket[i];
	    OTypeCoder.toBytes(buf.length, bsize, 0);
	    bos.write(bsize);
	    bos.write(buf);
	 }
      }

      byte[] rawcontent = bos.toByteArray();

      File bucketfile = getBucketFile(bucketid);
      
   	File bucketfile_parent = bucketfile.getParentFile();
    if (!bucketfile_parent.exists()) bucketfile_parent.mkdirs();
   	
      File bucketfile_backup = getBucketFileBackup(bucketid);
      // Same rename, write, delete order as the index; checkBucketsIntegrity restores a leftover
      // backup.
      if(bucketfile.exists()) bucketfile.renameTo(bucketfile_backup);

      bucketfile = getBucketFile(bucketid);
      FileOutputStream output = new FileOutputStream(bucketfile);
      output.write(rawcontent);
      output.flush();
      output.close();
      bucketfile_backup.delete();
   }

   protected Object[] insertBucket(int bucketid) throws Exception
   {
      // Names come from the bucket count at creation, and no bucket is ever removed here, so each
      // name is unique even though ids shift.
      String name = "b" + m_BucketNames.size();
      m_BucketNames.add(bucketid, name);
      m_BucketFirsts.add(bucketid, new Integer(0));

      // make room for the new bucket at the front of the cache
      System.arraycopy(m_CachedBucketIDs, 0, m_CachedBucketIDs, 1, m_CachedBucketIDs.length - 1);
      System.arraycopy(m_CachedBucketContents, 0, m_CachedBucketContents, 1, m_CachedBucketContents.length - 1);
      m_CachedBucketIDs[0] = bucketid;
      m_CachedBucketContents[0] = new Object[0];

      int i;
      // Cached buckets at or after the inserted position now have ids one higher, matching the
      // shifted name and first-key lists.
      for(i = 1; i < m_CachedBucketIDs.length && m_CachedBucketIDs[i] != -1; i++)
	 if(m_CachedBucketIDs[i] >= bucketid)
	    m_CachedBucketIDs[i]++;

      return (Object[])m_CachedBucketContents[0];
   }

   private String getBasePath(int bucketid)
   {
      String name = (String)m_BucketNames.get(bucketid);
      return m_RootPath + "/" + name;
   }

   protected File getBucketFile(int bucketid) throws Exception
   {
      return new File(getBasePath(bucketid) + ".buc");
   }

   protected File getBucketFileBackup(int bucketid) throws Exception
   {
      return new File(getBasePath(bucketid) + ".buc.bak");
   }

   // to sync back index if had to be saved during update
   private void checkIndexIntegrity() throws Exception
   {
      // A backup exists only if a write stopped between rename and delete; renaming it back
      // restores the previous complete index.
      String indexpath_backup = m_RootPath + "/index.bak";
      File indexfile_backup = new File(indexpath_backup);
      if(indexfile_backup.exists()) {
    	  File indexfile = new File(m_RootPath + "/index");
    	  if (indexfile.exists()) indexfile.delete();
    	  indexfile_backup.renameTo(indexfile);
      }
   }

   // to sync back buckets if had to be saved during update
   private void checkBucketsIntegrity() throws Exception
   {
      // Visits each bucket id from 0 to the bucket count minus one and restores any bucket whose
      // write stopped before its backup was deleted.
      for(int i = 0; i < m_BucketNames.size() * BUCKETSIZE; i += BUCKETSIZE)
      {
	 int bucketid = i / BUCKETSIZE;
	 File bucketfile_backup = getBucketFileBackup(bucketid);
	 if(bucketfile_backup.exists()) {
		 File bucketfile = getBucketFile(bucketid);
		 if (bucketfile.exists()) bucketfile.delete();
		 bucketfile_backup.renameTo(bucketfile);
	 }
      }
   }

}
