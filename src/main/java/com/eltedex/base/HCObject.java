/*
 * Node of the logged object graph, holding string values and references to other nodes, each keyed
 * by property name. The set calls update a map and then log through m_Base, which HCBase sets when
 * it creates the object, so these calls need an object made by HCBase. dump prints the node and
 * then, recursively, the nodes it references.
 */
package com.eltedex.base;

import java.util.HashMap;
import java.util.Iterator;

public class HCObject implements IItem
{    
    HCBase m_Base;
    int m_ObjectID;
    HashMap m_Vals = new HashMap();
        HashMap m_Refs = new HashMap();

    public void dump(HashMap dumped)
    {    
        // Marks this object before visiting its references, so a cycle back to it prints a ref tag
        // instead of recursing forever.
        dumped.put(new Integer(m_ObjectID), this);    
            
        System.out.println("<" + this.getClass().getSimpleName() + " id='" + m_ObjectID  + "'>\r\n");
        
        Iterator valiter = m_Vals.keySet().iterator();
        while (valiter.hasNext())
        {
            String prop = (String)valiter.next();
            String val = (String)m_Vals.get(prop);
            System.out.println(" <" + prop + ">" + val + "</" + prop + ">\r\n");
        }
            
        Iterator refiter = m_Refs.keySet().iterator();
        while (refiter.hasNext())
        {
            String prop = (String)refiter.next();
            HCObject ref = (HCObject)m_Refs.get(prop);
            if (dumped.get(new Integer(ref.m_ObjectID)) == null)
            {
                ref.dump(dumped);
            }
            else
            {
                System.out.println(" <" + ref.getClass().getSimpleName() + " ref='" + ref.m_ObjectID  + "'/>\r\n");
            }
        }
    }

    public void setVal(String prop, String newval)
    {
        m_Vals.put(prop, newval);
        
        m_Base.logSetVal(m_ObjectID, prop, newval);
    }
    
    public void setRef(String prop, HCObject newref)
    {
        m_Refs.put(prop, newref);

        m_Base.logSetRef(m_ObjectID, prop, newref.m_ObjectID);
    }

            
    public String getVal(String prop)
    {
        return (String)m_Vals.get(prop);
    }
        
    public HCObject getRef(String prop)
    {    
        return (HCObject)m_Refs.get(prop);    
        }


        // IItem
    
    public int getRefObjectID(String prop)
    {
        // A property with no reference yields null here, and reading its id then throws
        // NullPointerException.
        return ((HCObject)m_Refs.get(prop)).m_ObjectID;
    }
    
}
