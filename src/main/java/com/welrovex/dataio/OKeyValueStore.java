/*
 * Acts as a client for an HTTP key-value service rooted at the URL given to the constructor. get
 * reads base + "/datastore/" + key and decodes the reply bytes through OTypeCoder. put posts a
 * form-encoded key/value body to base + "/datastore.php" and prints both request and reply. main
 * runs one put, then a get of the same key.
 */
package com.welrovex.dataio;

import com.welrovex.client.OTypeCoder;
import com.welrovex.webhost.OURLOpener;
import com.welrovex.webhost.OURLPoster;

import java.net.URL;
import java.net.URLEncoder;

public class OKeyValueStore
{
	private String	m_StoreURL;

	public static void main(String[] args)
	{
		try
		{
			OKeyValueStore datastore = new OKeyValueStore("http://retreat.example");
			datastore.put("com.welrovex.dataio.test2", "<xml><person lastname=\"doe\"/></xml>");
			System.out.println("Done put");
			String value = datastore.get("com.welrovex.dataio.test2");
			System.out.println("Get value=" + value);
			System.out.println("Done");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public OKeyValueStore(String url)
	{
		m_StoreURL = url;
	}

	public String get(String key) throws Exception
	{
		// The key is appended as given, without the URL encoding that put applies.
		String url = m_StoreURL + "/datastore/" + key;
		byte[] content = OURLOpener.openURL(this, new URL(url));
		String value = OTypeCoder.toString(content);
		return value;
	}
	public void put(String key, String value) throws Exception
	{
		// URLEncoder uses form encoding, so a space becomes "+" and "=" becomes "%3D".
		String params = "key=" + URLEncoder.encode(key, "UTF-8") + "&value=" + URLEncoder.encode(value, "UTF-8");
		byte[] content = OTypeCoder.toBytes(params);
		String encodedParams = OTypeCoder.toString(content);
		System.out.println(encodedParams);
		
		byte[] reply = OURLPoster.postURL(this, new URL(m_StoreURL + "/datastore.php"), content);
		System.out.println(OTypeCoder.toString(reply));
	}
}
