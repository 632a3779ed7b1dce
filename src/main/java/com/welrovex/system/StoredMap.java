package com.welrovex.system;

/**
 * A stored map is a String vs. integer sequence map, used for example to 
 * associate a String key to a reference position into a string array.
 * 
 */
public class StoredMap extends StoredArray {

	public StoredMap(String rsrcdir,int kind) throws Exception
	{
		// kind must be STRINGMAP; only that kind stores the keys-then-values layout that quickPut
		// and lookup assume.
		super(rsrcdir,kind);
	}

	public StoredMap(String rsrcdir,int kind,int bucketsize,int cached_buckets) throws Exception
	{
		super(rsrcdir,kind,bucketsize,cached_buckets);
	}

	synchronized public void put(Object key,int value) throws Exception
	{
		quickPut(key,value);
		flush();
	}
	
	synchronized public void quickPut(Object key,int value) throws Exception
	{
		// place this objects within the proper bucket
		int bucketid= findBucket(key);
		// Null when no bucket exists yet; findBucket then returned 0.
		Object content[]= getBucket(bucketid);
		// if the bucket does not exist then create it
		if(content==null)
		{
			content= insertBucket(bucketid);
		}
		// keys are in the first half of the bucket, values in the second half
		int midpoint= content.length/2;
		int end= midpoint;
		int i=0;
		int start= 0;
		// binary search within the bucket
		for(;start<end;)
		{
			i= (start+end)/2;
			Comparable item= (Comparable)content[i];
			int cmp= item.compareTo(key);
			if(cmp==0) // bucket already contains this key, so just replace the value
			{
				content[midpoint+i]= new Integer(value);
				// Keeps the index entry equal to the bucket's first key, which findBucket
				// searches.
				if(i==0)
					m_BucketFirsts.set(bucketid,content[0]);
				saveBucket(bucketid,content);
				return;
			}
			else
			{
				if(cmp>0)
					end= i;
				else if(cmp<0)
					i= start= i+1;
			}
					
		}
		
		int newmidpoint= midpoint+1;
		Object new_content[]= new Object[content.length+2];
		// create the new bucket
		if(i>0)
		{
			System.arraycopy(content,0,new_content,0,i);
			System.arraycopy(content,midpoint,new_content,newmidpoint,i);
		}
		// insert the key at position i
		new_content[i]= key;

		new_content[newmidpoint+i]= new Integer(value);
		
		if(midpoint-i>0)
		{
			System.arraycopy(content,i,new_content,i+1,midpoint-i);
			System.arraycopy(content,midpoint+i,new_content,newmidpoint+i+1,midpoint-i);
		}
		
		// Each new key adds two entries, so with BUCKETSIZE 1024 the split comes on the 512th key.
		if(new_content.length<BUCKETSIZE) // store the new content in the bucket
		{
			// bucket not yet full, just store
			for(int j=0;j<m_CachedBucketIDs.length;j++)
			{
				if(m_CachedBucketIDs[j]==bucketid)
				{
					m_CachedBucketContents[j]= new_content;
					break;
				}
			}
			if(i==0)
				m_BucketFirsts.set(bucketid,new_content[0]);
			saveBucket(bucketid,new_content);
			return;
		}

		// split the full bucket into two buckets

		int halfbucket= BUCKETSIZE>>1;
		int quartbucket= halfbucket>>1;
		// The new bucket takes position bucketid, so the old bucket and its cache ID move to
		// bucketid+1.
		insertBucket(bucketid);
		Object bucket1[]= new Object[halfbucket];
		Object bucket2[]= new Object[halfbucket];
		System.arraycopy(new_content,0,bucket1,0,quartbucket);
    	System.arraycopy(new_content,quartbucket,bucket2,0,quartbucket);
    	System.arraycopy(new_content,halfbucket,bucket1,quartbucket,quartbucket);
    	System.arraycopy(new_content,halfbucket+quartbucket,bucket2,quartbucket,quartbucket);
		
		for(int j=0;j<m_CachedBucketIDs.length;j++)
		{
			if(m_CachedBucketIDs[j]==bucketid)
			{
				m_CachedBucketContents[j]= bucket1;
			}
			else if(m_CachedBucketIDs[j]==bucketid+1)
			{
				m_CachedBucketContents[j]= bucket2;
			}
				
		}
		
		m_BucketFirsts.set(bucketid,bucket1[0]);
		saveBucket(bucketid,bucket1);
		m_BucketFirsts.set(bucketid+1,bucket2[0]);
		saveBucket(bucketid+1,bucket2);
	}

	
	synchronized public int lookup(Object key) throws Exception
	{
		// obtain the right bucket
		int bucketid= findBucket(key);
		// if the bucket is loaded then look in there
		Object content[]= getBucket(bucketid);
		// if the bucket does not exist, then return nothing
		if(content==null)
		{
			// -1 also means absent, so a stored value of -1 cannot be told apart from a missing
			// key.
			return -1;
		}
		int halfsize= content.length>>1;
		
		int end= halfsize;
		int i=0;
		int start= 0;
		for(;start<end;)
		{
			i= (start+end)/2;
			Comparable item= (Comparable)content[i];
			int cmp= item.compareTo(key);
			if(cmp==0)
			{
				return ((Integer)content[i+halfsize]).intValue();
			}
			else
			{
				if(cmp>0)
					end= i;
				else if(cmp<0)
					start= i+1;
			}
					
		}
		
		return -1;
	}

}
