/*
 * Maps class, field, method and protocol names to integer ids for log records, and back. m_Symbols
 * maps names to ids, and m_SymbolList is the reverse, indexed by id. Ids start at 1, so index 0 of
 * the list stays null. The constructor and setSymbols both end by calling registerClasses, which a
 * subclass can override.
 */
package com.welrovex.streamable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class OStreamableFactory
{  
  ArrayList
    m_StreamableClasses;  
    
  HashMap
    m_Symbols;
    
  ArrayList
    m_SymbolList;

  public OStreamableFactory()
  {
    try
    {
      m_Symbols = new HashMap();
      m_SymbolList = new ArrayList();
      m_StreamableClasses = new ArrayList();
      
      // These take ids 1 to 14; the second ADDFLOAT returns the existing id 6, so ADDSTRING gets
      // 8.
      registerName("NEW");
      registerName("NEWARRAY");
      registerName("NEWBLOB");
      registerName("ADDSTREAMABLE");
      registerName("ADDINT");
      registerName("ADDFLOAT");
      registerName("ADDLONG");
      registerName("ADDFLOAT");
      registerName("ADDSTRING");
      registerName("ADDBYTEARRAY");
      registerName("ADDBLOBCHUNK");
      registerName("ADDCHAR");
      registerName("ADDBOOLEAN");
      registerName("ADDSHORT");
      registerName("ADDBYTE");

      register(OStreamable.class);            
    
      registerClasses();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public void registerClasses() throws Exception
  {
  }
  
  HashMap getSymbols()
  {
    return (HashMap)m_Symbols.clone();    //makes a shallow copy
  }
  
  
  /**
   * Adopts the given map itself and rebuilds the reverse list, padding gaps with null; every value
   * must be an Integer.
   */
  void setSymbols(HashMap symbols) throws Exception
  {
    m_Symbols = symbols;
    m_SymbolList = new ArrayList();
    
    for(Object key : symbols.keySet())
    {
      int
        id = ((Integer)symbols.get(key)).intValue();
      
      while(m_SymbolList.size() <= id)
      {
        m_SymbolList.add(null);
      }
      
      m_SymbolList.set(id, key);
    }
    
    registerClasses();
  }
  
  
  /**
   * Fields and methods share one symbol space, so a field and a method with the same name get one
   * id.
   */
  public void register(Class c)
  {
    m_StreamableClasses.add(c);
    registerName(c.getCanonicalName());
    
    Field[]
      fields = c.getDeclaredFields();
    
    for(int i=0;i<fields.length;i++)
    {
      registerName(fields[i].getName());
    }
    
    Method[]
      methods = c.getDeclaredMethods();
    
    for(int i=0;i<methods.length;i++)
    {
      registerName(methods[i].getName());
    }
  }
  
  
  int registerName(String symbol)
  {
    Integer
      symbolid = (Integer)m_Symbols.get(symbol);
    
    if(symbolid == null)
    {
      // The first symbol gets 1; ids stay unique while they run from 1 to size with no gaps.
      int
        id = m_Symbols.size() + 1;  // ID 0 is Error
      
      m_Symbols.put(symbol, new Integer(id));
      
      while(m_SymbolList.size() <= id)
      {
        m_SymbolList.add(null);
      }
      
      m_SymbolList.set(id, symbol);
      return id;
    }
    
    return symbolid;
  }
  
  
  String lookupName(int symbol_id)
  {
    // Id 0 and gap ids give null; an id at or past the list size throws IndexOutOfBoundsException.
    return ((String)m_SymbolList.get(symbol_id));
  }
    
}
