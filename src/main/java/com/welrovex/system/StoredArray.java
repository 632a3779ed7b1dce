package com.welrovex.system;

import com.welrovex.client.OTypeCoder;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * StoredArray implements a store based array of objects kept in resources
 * of a given directory.<br>
 * The values are split into buckets, each bucket being saved in its own
 * resource, and an index resource lists the buckets.<br>
 * Only a limited number of buckets is cached in memory, in order to 
 * enable very large data set without impacting memory availability.
 * 
 *
 */
public class StoredArray {
	
	/**
	 * The BUCKETSIZE property defines how many entries can be 
	 * put in one bucket.<br>
	 * When the last bucket of an array is full, a new bucket is started;
	 * a full map bucket is split into two buckets.<br>
	 * The default value is set to 1024.
	 */
	public int BUCKETSIZE = 1*1024;
	
	/**
	 * The CACHED_BUCKETS defines how many key buckets are read into memory from
	 * the stored array.<br> 
	 * The more this number is big, the less solicited the file system will 
	 * be in random locations, but the more memory will be consumed.<br>
	 * The default value is 128.
	 */
	public int CACHED_BUCKETS = 128;

	/**
	 * String array kind.
	 */
	public static final int STRINGARRAY=1;
	/**
	 * String to integer map kind.
	 */
	public static final int STRINGMAP=2;
	/**
	 * Byte array (blob) array kind.
	 */
	public static final int BLOBARRAY=3;

	/**
	 * One of STRINGARRAY, STRINGMAP or BLOBARRAY; it selects both bucket and index layout, so a
	 * directory must be reopened with the kind it was written with.
	 */
	protected int m_Kind;

	/**
	 * File names are appended with no separator, so this path needs its own trailing separator to
	 * put files inside the directory.
	 */
	protected String m_StoreDir;
	
	protected int m_Size;
	
	/**
	 * Parallel to m_BucketNames: entry n is bucket n's first position (Integer) for array kinds,
	 * or its first key (String) for maps. findBucket relies on them ascending.
	 */
	protected ArrayList m_BucketFirsts= new ArrayList();
	protected ArrayList m_BucketNames= new ArrayList();

	/**
	 * Slot 0 holds the most recently used bucket; -1 marks an unused slot and ends every cache
	 * scan, so used slots must stay contiguous from 0.
	 */
	protected int m_CachedBucketIDs[]= new int[CACHED_BUCKETS];
	protected Object m_CachedBucketContents[]= new Object[CACHED_BUCKETS];

	/**
	 * Create the stored array of as directory containing physical data files.
	 * 
	 * @param storedir a valid directory path to contain the data files.
	 * 
	 * @param kind a valid value for the content of the array.
	 */
	public StoredArray(String storedir,int kind) throws Exception
	{
		m_StoreDir=storedir;
		m_Kind=kind;
		loadBucketIndex();
	}

	/**
	 * Create the stored array of as directory containing physical data files.
	 * 
	 * @param storedir a valid directory path to contain the data files.
	 * 
	 * @param kind a valid value for the content of the array.
	 * 
	 * @param bucketsize a bucket size.
	 * 
	 * @param cached_buckets the number of cache buckets. 
	 */
	public StoredArray(String storedir,int kind,int bucketsize,int cached_buckets) throws Exception
	{
		BUCKETSIZE=bucketsize;
		CACHED_BUCKETS= cached_buckets;
		m_CachedBucketIDs= new int[CACHED_BUCKETS];
		m_CachedBucketContents= new Object[CACHED_BUCKETS];
		m_StoreDir=storedir;
		m_Kind=kind;
		loadBucketIndex();
	}
	
	/**
	 * Get the array size.
	 * 
	 * @return the number of items in the array.
	 */
	synchronized public int getSize() { return m_Size; }
	
	/**
	 * Flush the buckets index in the data store.
	 */
	synchronized public void flush() throws Exception
	{
		saveBucketIndex();
	}

	/**
	 * Append data to the array.
	 * @param value the value to append.
	 * @return the position of the data in the array.
	 * @throws Exception if an exception occurs
	 */
	synchronized public int append(Object value) throws Exception
	{
		int i= quickAppend(value);
		flush();
		return i;
	}
	
	/**
	 * Append data to the array, without flushing buckets index.
	 * @param value the value to append.
	 * @return the position of the data in the array.
	 * @throws Exception if an exception occurs
	 */
	synchronized public int quickAppend(Object value) throws Exception
	{
		// Bucket files are written at once, but size and bucket list reach the store only on
		// flush(), so an unflushed index lags behind the bucket files.
		int last_bucketid= m_BucketFirsts.size()-1;
		if(last_bucketid<0)
		{
			// create the bucket list
			insertBucket(0);
			// insertBucket left an empty placeholder in cache slot 0 and a first position of 0;
			// both are replaced here.
			Object new_content[]= {value};
			m_CachedBucketIDs[0]= 0;
			m_CachedBucketContents[0]= new_content;
			m_BucketFirsts.set(0,new Integer(m_Size));
			saveBucket(0,new_content);
			m_Size++;
			return 0;
		}
	
		// getBucket moves this bucket to cache slot 0, which the later writes to slot 0 depend on.
		Object content[]= getBucket(last_bucketid);
		
		if(content.length>=BUCKETSIZE) // last bucket is full => start a new bucket
		{
			// Example: with BUCKETSIZE 1024 and m_Size 1024, the value starts bucket 1 with first
			// position 1024, and 1024 is returned.
			Object new_content[]= {value};
			insertBucket(last_bucketid+1);
			m_CachedBucketIDs[0]= last_bucketid+1;
			m_CachedBucketContents[0]= new_content;
			m_BucketFirsts.set(last_bucketid+1,new Integer(m_Size));
			saveBucket(last_bucketid+1,new_content);
			m_Size++;
			return m_Size-1;
		}
		else if(content.length>BUCKETSIZE)
		{
    		System.out.println("INTERNAL INTEGRITY ERROR!!!");
		}
		
		int first= ((Integer)m_BucketFirsts.get(last_bucketid)).intValue();
		Object new_content[]= new Object[content.length+1];
		System.arraycopy(content,0,new_content,0,content.length);
		new_content[content.length]= value;
		
		// The grown copy replaces the cached array; each append copies the whole bucket and
		// rewrites its file.
		m_CachedBucketContents[0]= new_content;
		saveBucket(last_bucketid,new_content);
		m_Size++;
		return m_Size-1;

	}
	
	/**
	 * Get the object at the given index.
	 * @param pos the index into the array
	 * @return the value at the index
	 * @throws Exception if an exception occurs
	 */
	synchronized public Object get(int pos) throws Exception
	{
		// Example: with BUCKETSIZE 1024, pos 2500 falls in bucket 2 (first 2048) at offset 452.
		// pos is not range-checked; an out-of-range pos ends in an index exception.
		int bucketid= findBucket(new Integer(pos));
		Integer bucketfirst= (Integer)m_BucketFirsts.get(bucketid);
		Object content[]= getBucket(bucketid);
		int offset= pos-bucketfirst.intValue();
		return content[offset];
	}
	
	/**
	 * Set the object at the given index, storing it.
	 * @param pos the index into the array
	 * @param obj the object to store
	 * @throws Exception if an exception occurs
	 */
	synchronized public void set(int pos,Object obj) throws Exception
	{
		int bucketid= findBucket(new Integer(pos));
		Integer bucketfirst= (Integer)m_BucketFirsts.get(bucketid);
		Object content[]= getBucket(bucketid);
		int offset= pos-bucketfirst.intValue();
		content[offset]= obj;
		saveBucket(bucketid,content);
		flush();
	}
	
	/**
	 * Set the object at the given index in memory.<br>
	 * Note that the object will not be stored in the data store.
	 * @param pos the index into the array
	 * @param obj the object to store
	 * @throws Exception if an exception occurs
	 */
	synchronized public void quickSet(int pos,Object obj) throws Exception
	{
		int bucketid= findBucket(new Integer(pos));
		Integer bucketfirst= (Integer)m_BucketFirsts.get(bucketid);
		Object content[]= getBucket(bucketid);
		int offset= pos-bucketfirst.intValue();
		// The change lives only in the cached array; it is lost if this bucket leaves the cache
		// before something saves it.
		content[offset]= obj;
	}
	
	/**
	 * Search the key in the various buckets and return the most
	 * appropriate one.
	 * @param key the key
	 * @return the index of the bucket 
	 */
	protected int findBucket(Object key)
	{
		// Returns an exact match, else the last bucket whose first entry is below key, else 0.
		// Example: firsts 0, 1024, 2048 with key 1500 give bucket 1. key must have the same type
		// as the stored firsts.
		int end= m_BucketFirsts.size();
		int i=0;
		int start= 0;
		for(;start<end;)
		{
			i= (start+end)/2;
			Comparable bucket_first= (Comparable)m_BucketFirsts.get(i);
			int cmp= bucket_first.compareTo(key);
			if(cmp==0)
				return i;
			else
			{
				if(cmp>0)
					end= i;
				else if(cmp<0)
					start= i+1;
			}
					
		}
		if(start-1>0)
			return start-1;
		else
			return 0;
	}

	/**
	 * Return a bucket from cache, or find it in the data store and
	 * place it at the cache first position.
	 * @param bucketid the bucket into the buckets list.
	 * @return the array of objects from the bucket. 
	 */
	Object[] getBucket(int bucketid) throws Exception
	{
		// The returned array is the cached one itself, so callers writing into it change the
		// cache.
		for(int i=0;i<m_CachedBucketIDs.length && m_CachedBucketIDs[i]!=-1;i++)
		{
			if(m_CachedBucketIDs[i]==bucketid)
			{
				int id= m_CachedBucketIDs[i];
				Object content[]= (Object[])m_CachedBucketContents[i];
				if(i>0)
				{
					shuffleToFirst(id,content);
				}
				return content;
			}
		}
		
		// not found in cache
		// load the object

		Object content[]= loadBucket(bucketid);
		
		// Null only when bucketid is past the last bucket.
		if(content==null)  // load fails
			return null;
							
		shuffleToFirst(bucketid,content);

		return content;

	}
	
	/**
	 * A hit is moved to slot 0 by shifting the entries before it down one; on a miss nothing
	 * shifts and the new bucket overwrites slot 0.
	 */
	private void shuffleToFirst(int bucketid,Object[] content)
	{
		// find the appropriate place in the cache buckets

		for(int i=0;i<m_CachedBucketIDs.length && m_CachedBucketIDs[i]!=-1;i++)
		{
			if(m_CachedBucketIDs[i]==bucketid)
			{
				// erase previous entry
				System.arraycopy(m_CachedBucketIDs,0,m_CachedBucketIDs,1,i);
				System.arraycopy(m_CachedBucketContents,0,m_CachedBucketContents,1,i);
				break;
			}
		}
		m_CachedBucketIDs[0]= bucketid;
		m_CachedBucketContents[0]= content;
						
	}
	
	/**
	 * Load the bucket index containing files names, object range into the buckets
	 * and the size of the whole index.
	 * @throws Exception if an exception occurs.
	 */
	protected void loadBucketIndex() throws Exception
	{
		for(int i=0;i<m_CachedBucketIDs.length;i++)
		{
			m_CachedBucketIDs[i]= -1;
		}
		String rsrcpath= m_StoreDir+"index";
		ResourceManager syshome= ResourceManager.getSystemInstance();
		// A missing index means a new array: an empty index (size 0, no buckets) is written at
		// once.
		if(!syshome.isAvailable(rsrcpath))
		{
			saveBucketIndex();
			return;
		}
		byte rawcontent[]= syshome.getAsBytes(rsrcpath);
		
		// Layout: size, bucket count, each length-prefixed name, then each bucket's first entry
		// (an int for arrays, a length-prefixed string for maps). All numbers are 4-byte ints;
		// saveBucketIndex writes the same order.
		m_Size= OTypeCoder.toInt(rawcontent,0);

		int size= OTypeCoder.toInt(rawcontent,4);
		int bpos= 8;
		for(int i=0;i<size;i++)
		{
			int bsize= OTypeCoder.toInt(rawcontent,bpos);
			bpos+= 4;
			byte buf[]= new byte[bsize];
			System.arraycopy(rawcontent,bpos,buf,0,bsize);
			bpos+= bsize;
			String name= OTypeCoder.toString(buf);
			m_BucketNames.add(name);
		}
		for(int i=0;i<size;i++)
		{
			if(m_Kind==STRINGARRAY || m_Kind==BLOBARRAY)
			{
				int firstpos= OTypeCoder.toInt(rawcontent,bpos);
				bpos+= 4;
				m_BucketFirsts.add(new Integer(firstpos));
			}
			else if(m_Kind==STRINGMAP)
			{
				int bsize= OTypeCoder.toInt(rawcontent,bpos);
				bpos+= 4;
				byte buf[]= new byte[bsize];
				System.arraycopy(rawcontent,bpos,buf,0,bsize);
				bpos+= bsize;
				String name= OTypeCoder.toString(buf);
				m_BucketFirsts.add(name);
			}
		}
	}

	/**
	 * Save the bucket index in the data store.<br>
	 * The index contains the size of the sequence, the number of buckets, an ordered
	 * list of resource names that contain the values of the sequence and a list of keys
	 * indicating the first entry in each bucket (a position for arrays, a string key
	 * for maps).
	 * @throws Exception if an exception occurs
	 */
	protected void saveBucketIndex() throws Exception
	{
		ByteArrayOutputStream bos= new ByteArrayOutputStream();

		byte bsize[]= new byte[4];
		OTypeCoder.toBytes(m_Size,bsize,0);
		bos.write(bsize);

		int size= m_BucketNames.size();
		OTypeCoder.toBytes(size,bsize,0);
		bos.write(bsize);

		for(int i=0;i<size;i++)
		{
			byte buf[]= OTypeCoder.toBytes((String)m_BucketNames.get(i));
			OTypeCoder.toBytes(buf.length,bsize,0);
			bos.write(bsize);
			bos.write(buf);
		}
		for(int i=0;i<size;i++)
		{
			if(m_Kind==STRINGARRAY || m_Kind==BLOBARRAY)
			{
				Integer bucketfirst= (Integer)m_BucketFirsts.get(i);
				OTypeCoder.toBytes(bucketfirst.intValue(),bsize,0);
				bos.write(bsize);
			}
			else if(m_Kind==STRINGMAP)
			{
				byte buf[]= OTypeCoder.toBytes((String)m_BucketFirsts.get(i));
				OTypeCoder.toBytes(buf.length,bsize,0);
				bos.write(bsize);
				bos.write(buf);
			}

		}
		
		byte rawcontent[]= bos.toByteArray();
		String rsrcpath= m_StoreDir+"index";
		ResourceManager syshome= ResourceManager.getSystemInstance();
		OutputStream output= syshome.getOutputStream(1,rsrcpath);
		output.write(rawcontent);
		output.flush();
		output.close();
	}
	
	/**
	 * Load a bucket from the data store.
	 * @param bucketid the position of the bucket within the bucket list.
	 * @return the array of objects in the bucket, or null if there is no such bucket.
	 * @throws Exception if an exception occurs.
	 */
	protected Object[] loadBucket(int bucketid) throws Exception
	{
		if(bucketid>=m_BucketNames.size()) // failure
			return null;
		String rsrcpath= m_StoreDir+m_BucketNames.get(bucketid);
		ResourceManager syshome= ResourceManager.getSystemInstance();
		byte rawcontent[]= syshome.getAsBytes(rsrcpath);
		
		// For STRINGMAP this counts keys and values together: 6 means 3 keys followed by 3 ints.
		int size= OTypeCoder.toInt(rawcontent,0);
		Object content[]= new Object[size];
		if(m_Kind==STRINGARRAY)
		{
			int bpos= 4;
			for(int i=0;i<size;i++)
			{
				int strsize= OTypeCoder.toInt(rawcontent,bpos);
				bpos+= 4;
				content[i]= new String(rawcontent,bpos,strsize);
				bpos+= strsize;
			}
		}
		else if(m_Kind==STRINGMAP)
		{
			int bpos= 4;
			int halfsize= size>>1;
			for(int i=0;i<halfsize;i++)
			{
				int strsize= OTypeCoder.toInt(rawcontent,bpos);
				bpos+= 4;
				content[i]= new String(rawcontent,bpos,strsize);
				bpos+= strsize;
			}
			for(int i=0;i<halfsize;i++)
			{
				content[i+halfsize]= new Integer(OTypeCoder.toInt(rawcontent,bpos));
				bpos+= 4;
			}
		}
		if(m_Kind==BLOBARRAY)
		{
			int bpos= 4;
			for(int i=0;i<size;i++)
			{
				int strsize= OTypeCoder.toInt(rawcontent,bpos);
				bpos+= 4;
				content[i]= new byte[strsize];
				System.arraycopy(rawcontent,bpos,content[i],0,strsize);
				bpos+= strsize;
			}
		}
		
		return content;
	}

	/**
	 * Save a bucket into its persistent data store, given its values
	 * and its kind, specified at creation time.
	 * 
	 * @param bucketid the id of the bucket, used to find its name.
	 * 
	 * @param bucket the values of the bucket.
	 * 
	 * @throws Exception if an exception occurs.
	 */
	protected void saveBucket(int bucketid,Object bucket[]) throws Exception
	{
		ByteArrayOutputStream bos= new ByteArrayOutputStream();
		byte bsize[]= new byte[4];
		if(m_Kind==STRINGARRAY)
		{
			int size= bucket.length;
			OTypeCoder.toBytes(size,bsize,0);
			bos.write(bsize);
			for(int i=0;i<size;i++)
			{
				byte buf[]= OTypeCoder.toBytes((String)bucket[i]);
				OTypeCoder.toBytes(buf.length,bsize,0);
				bos.write(bsize);
				bos.write(buf);
			}
		}
		else if(m_Kind==STRINGMAP)
		{
			int size= bucket.length;
			OTypeCoder.toBytes(size,bsize,0);
			bos.write(bsize);
			int halfsize= size>>1;
			String lastsib="";
			for(int i=0;i<halfsize;i++)
			{
				byte buf[]= OTypeCoder.toBytes((String)bucket[i]);
				// Keys over 1024 encoded bytes are stored as "#ERROR"; the in-memory key is
				// unchanged.
				if(buf.length>1024)
				{
					System.out.println("WRONG STRING  too long "+i);
					buf= OTypeCoder.toBytes("#ERROR");
				}
				OTypeCoder.toBytes(buf.length,bsize,0);
				bos.write(bsize);
				bos.write(buf);
				lastsib= (String)bucket[i];
			}
			for(int i=0;i<halfsize;i++)
			{
				OTypeCoder.toBytes(((Integer)bucket[halfsize+i]).intValue(),bsize,0);
				bos.write(bsize);
			}
		}
		if(m_Kind==BLOBARRAY)
		{
			int size= bucket.length;
			OTypeCoder.toBytes(size,bsize,0);
			bos.write(bsize);
			for(int i=0;i<size;i++)
			{
				byte buf[]= (byte[])bucket[i];
				OTypeCoder.toBytes(buf.length,bsize,0);
				bos.write(bsize);
				bos.write(buf);
			}
		}
		byte rawcontent[]= bos.toByteArray();
		String rsrcpath= m_StoreDir+m_BucketNames.get(bucketid);
		// An oversized bucket is only logged and still written.
		if(rawcontent.length>5000000)
		{
    		System.out.println("count = "+bucket.length);
			System.out.println("raw content size for "+rsrcpath+"="+rawcontent.length);
		}
		ResourceManager syshome= ResourceManager.getSystemInstance();
		OutputStream output= syshome.getOutputStream(1,rsrcpath);
		output.write(rawcontent);
		output.flush();
		output.close();
	}

	/**
	 * Insert a new empty bucket in the bucket list, at the given position,
	 * and place it first in the cache.
	 * 
	 * @param bucketid the position of the bucket within the bucket list.
	 * 
	 * @return an empty array of objects. 
	 * 
	 * @throws Exception IF an exception occurs. 
	 */
	protected Object[] insertBucket(int bucketid) throws Exception
	{
		// Named from the current bucket count, so a bucket inserted mid-list still gets an unused
		// name; list position and name number then differ.
		String name= "b"+m_BucketNames.size();
    	m_BucketNames.add(bucketid,name);
    	// Placeholder; callers must set the real first entry before the index is saved.
    	m_BucketFirsts.add(bucketid,new Integer(0));
		// Frees slot 0 by shifting the cache right, dropping the last slot's bucket without saving
		// it.
		System.arraycopy(m_CachedBucketIDs,0,m_CachedBucketIDs,1,m_CachedBucketIDs.length-1);
    	System.arraycopy(m_CachedBucketContents,0,m_CachedBucketContents,1,m_CachedBucketContents.length-1);
        m_CachedBucketIDs[0]= bucketid; 
        m_CachedBucketContents[0]= new Object[0];
        // Buckets at or after bucketid moved up one list position, so their cached IDs follow.
        for(int i=1;i<m_CachedBucketIDs.length && m_CachedBucketIDs[i]!=-1;i++)
        {
        	if(m_CachedBucketIDs[i]>=bucketid)
        		m_CachedBucketIDs[i]++;
        }
    	return (Object[])m_CachedBucketContents[0];
	}

}
