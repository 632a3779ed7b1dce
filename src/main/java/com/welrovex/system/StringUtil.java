package com.welrovex.system;

import com.welrovex.client.OOleCurrency;
import com.welrovex.client.OOleDateTime;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class StringUtil
{

	
    static public String createList(boolean list[], char delimiter)
    {
        StringBuffer buf = new StringBuffer();
        if(list.length > 0)
        {
            for(int i=0; i<list.length-1; i++)
            {
                buf.append(list[i]);
                buf.append(delimiter);
            }
            
            buf.append(list[list.length-1]);
        }
        return buf.toString();
    }

    static public String createList(short list[], char delimiter)
    {
        StringBuffer buf = new StringBuffer();
        if(list.length > 0)
        {
            for(int i=0; i<list.length-1; i++)
            {
                buf.append(list[i]);
                buf.append(delimiter);
            }
            
            buf.append(list[list.length-1]);
        }
        return buf.toString();
    }

    static public String createList(int list[], char delimiter)
    {
        StringBuffer buf = new StringBuffer();
        if(list.length > 0)
        {
            for(int i=0; i<list.length-1; i++)
            {
                buf.append(list[i]);
                buf.append(delimiter);
            }
            
            buf.append(list[list.length-1]);
        }
        return buf.toString();
    }

    static public String createList(float list[], char delimiter)
    {
        StringBuffer buf = new StringBuffer();
        if(list.length > 0)
        {
            for(int i=0; i<list.length-1; i++)
            {
                buf.append(list[i]);
                buf.append(delimiter);
            }
            
            buf.append(list[list.length-1]);
        }
        return buf.toString();
    }

    static public String createList(double list[], char delimiter)
    {
        StringBuffer buf = new StringBuffer();
        if(list.length > 0)
        {
            for(int i=0; i<list.length-1; i++)
            {
                buf.append(list[i]);
                buf.append(delimiter);
            }
            
            buf.append(list[list.length-1]);
        }
        return buf.toString();
    }

    static public String createList(OOleDateTime list[], char delimiter)
    {
        StringBuffer buf = new StringBuffer();
        if(list.length > 0)
        {
            for(int i=0; i<list.length-1; i++)
            {
                buf.append(list[i].toString());
                buf.append(delimiter);
            }
            
            buf.append(list[list.length-1]);
        }
        return buf.toString();
    }

    static public String createList(OOleCurrency list[], char delimiter)
    {
        StringBuffer buf = new StringBuffer();
        if(list.length > 0)
        {
            for(int i=0; i<list.length-1; i++)
            {
                buf.append(list[i].toString());
                buf.append(delimiter);
            }
            
            buf.append(list[list.length-1]);
        }
        return buf.toString();
    }

    static public String createList(String list[], char delimiter)
    {
        StringBuffer buf = new StringBuffer();
        if(list.length > 0)
        {
            for(int i=0; i<list.length-1; i++)
            {
                buf.append(list[i]);
                buf.append(delimiter);
            }
            
            buf.append(list[list.length-1]);
        }
        return buf.toString();
    }
        
    static public boolean[] tokenizeBoolList(String list, char delimiter)
    {
        ArrayList<Boolean> values = new ArrayList<Boolean>();
        StringTokenizer tokenizer = new StringTokenizer(list, Character.toString(delimiter));
        while(tokenizer.hasMoreElements())
        {
            String token = tokenizer.nextToken();
            values.add(new Boolean(token));
        }
        
        int n = values.size();
        boolean[] bools = new boolean[n];
        for(int i=0; i<n; i++)
            bools[i] = values.get(i).booleanValue();
        
        return bools;  
    }
    
    static public short[] tokenizeShortList(String list, char delimiter)
    {
        ArrayList<Short> values = new ArrayList<Short>();
        StringTokenizer tokenizer = new StringTokenizer(list, Character.toString(delimiter));
        while(tokenizer.hasMoreElements())
        {
            String token = tokenizer.nextToken();
            values.add(new Short(token));
        }
        
        int n = values.size();
        short[] shorts = new short[n];
        for(int i=0; i<n; i++)
            shorts[i] = values.get(i).shortValue();
        
        return shorts;  
    }

    static public int[] tokenizeIntList(String list, char delimiter)
    {
        ArrayList<Integer> values = new ArrayList<Integer>();
        StringTokenizer tokenizer = new StringTokenizer(list, Character.toString(delimiter));
        while(tokenizer.hasMoreElements())
        {
            String token = tokenizer.nextToken();
            values.add(new Integer(token));
        }
        
        int n = values.size();
        int[] ints = new int[n];
        for(int i=0; i<n; i++)
            ints[i] = values.get(i).intValue();
        
        return ints;  
    }

    static public float[] tokenizeFloatList(String list, char delimiter)
    {
        ArrayList<Float> values = new ArrayList<Float>();
        StringTokenizer tokenizer = new StringTokenizer(list, Character.toString(delimiter));
        while(tokenizer.hasMoreElements())
        {
            String token = tokenizer.nextToken();
            values.add(new Float(token));
        }
        
        int n = values.size();
        float[] floats = new float[n];
        for(int i=0; i<n; i++)
            floats[i] = values.get(i).floatValue();
        
        return floats;  
    }

    static public double[] tokenizeDoubleList(String list, char delimiter)
    {
        ArrayList<Double> values = new ArrayList<Double>();
        StringTokenizer tokenizer = new StringTokenizer(list, Character.toString(delimiter));
        while(tokenizer.hasMoreElements())
        {
            String token = tokenizer.nextToken();
            values.add(new Double(token));
        }
        
        int n = values.size();
        double[] doubles = new double[n];
        for(int i=0; i<n; i++)
            doubles[i] = values.get(i).doubleValue();
        
        return doubles;  
    }

    static public OOleDateTime[] tokenizeDateList(String list, char delimiter)
    {
        ArrayList<OOleDateTime> values = new ArrayList<OOleDateTime>();
        StringTokenizer tokenizer = new StringTokenizer(list, Character.toString(delimiter));
        while(tokenizer.hasMoreElements())
        {
            String token = tokenizer.nextToken();
            values.add(new OOleDateTime(token));
        }
        
        int n = values.size();
        OOleDateTime[] dates = new OOleDateTime[n];
        values.toArray(dates);
        
        return dates;  
    }
    
    static public OOleCurrency[] tokenizeCurrencyList(String list, char delimiter)
    {
        ArrayList<OOleCurrency> values = new ArrayList<OOleCurrency>();
        StringTokenizer tokenizer = new StringTokenizer(list, Character.toString(delimiter));
        while(tokenizer.hasMoreElements())
        {
            String token = tokenizer.nextToken();
            values.add(new OOleCurrency(token));
        }
        
        int n = values.size();
        OOleCurrency[] currencies = new OOleCurrency[n];
        values.toArray(currencies);
        
        return currencies;  
    }

    static public String[] tokenizeStringList(String list, char delimiter)
    {
    	return tokenizeList(list, delimiter);
    }

	static public String[] tokenizeList(String list, char delimiter)
	{
		ArrayList<String> strings = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(list, Character.toString(delimiter));
		while(tokenizer.hasMoreElements())
			strings.add(tokenizer.nextToken());
		
		String[] rets = new String[strings.size()];
		strings.toArray(rets);
		
		return rets;
	}
	
	static public boolean containsElement(String[] list, String element)
	{
		for(int i=0; i<list.length; i++)
			if(element.equals(list[i]))
				return true;
		
		return false;
	}
	
	static public String unparseHashtable(Hashtable table)
	{
		if(table == null)
			return("");
		
		StringBuffer sbuf = new StringBuffer();
		Enumeration keys = table.keys();
		while(keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			String value = (String) table.get(key);
			sbuf.append(key + ":" + value + "\n");
		}
		
		return(sbuf.toString());
	}
		
	static public Hashtable parseHashtable(String sztable)
	{
		Hashtable table = new Hashtable();
		if(sztable == null || sztable.equals(""))
			return(table);
		
		String[] entries = tokenizeList(sztable, '\n');
		for(int i=0; i<entries.length; i++)
		{
			String entry = entries[i];
			int separator = entry.indexOf(':');
			if(separator != -1)
			{
				String key = entry.substring(0, separator);
				String value = entry.substring(separator + 1);
				table.put(key, value);
			}
		}
			
		return(table);
	}
	
  static public String jsStringEncode(String s) 
  {
		StringBuffer buf = new StringBuffer();
		int n = s.length();
		
		for(int i=0; i<n; i++)
		{
        char c = s.charAt(i);
        String sc = Integer.toHexString(c);

        int len = sc.length();
        if(len == 1)
            sc = "\\u000" + sc;
        else if(len == 2)
            sc = "\\u00" + sc;
        else if(len == 3)
            sc = "\\u0" + sc;
        else
            sc = "\\u" + sc;
        
        buf.append(sc);
		}
		
		return(buf.toString());

  }


  static public String jsBinaryEncode(byte[] content) 
  {
		StringBuffer buf = new StringBuffer();
		int n = content.length;
		
		for(int i=0; i<n; i++)
		{
        int b = content[i];
        if(b < 0)
            b += 256;
        
        String sc = Integer.toHexString(b);

        int len = sc.length();
        if(len == 1)
            sc = "0" + sc;
        
        buf.append(sc);
		}
		
		return(buf.toString());

  }
	
  static public String stripWhitespace(String source) 
  {
		String src = source.trim();
		StringBuffer buf = new StringBuffer();
		int n = src.length();
		boolean spacing = false;
		
		for(int i=0; i<n; i++)
		{
        char c = src.charAt(i);
        
        if(c == ' ' || c == 160 || c == '\t' ||  c == '\n' || c == '\r'){
        	if(spacing)
        		continue;
        	else {
        		c = ' ';
        		spacing = true;
        	}
        }
        else {
    			spacing = false;
        }
        
        buf.append(c);
		}
		
		return(buf.toString());

  }
	
}
