/*
 * Ordered list of HCObject elements whose changes are recorded in the owning HCBase log. Each
 * mutator changes the list first and logs second, so a list operation that fails, such as one with
 * an index out of range, leaves no record behind. The elements are also exposed as IItem values
 * through the ICollection interface, which works because HCObject implements IItem.
 */
package com.eltedex.base;

import java.util.ArrayList;
import java.util.HashMap;

public class HCArray extends HCObject implements ICollection
{
    ArrayList m_Elements = new ArrayList();
    
    public HCArray()
    {
        m_Elements = new ArrayList();    
    }
    
    /**
     * Prints only the elements. An element not yet in dumped is dumped in full, which adds it to
     * the map. An element already printed shows as a ref tag with its id.
     */
    public void dump(HashMap dumped)
        {
        int n = m_Elements.size();
        for (int i=0; i<n; i++)
        {
            HCObject elem = (HCObject)m_Elements.get(i);
            if (dumped.get(new Integer(elem.m_ObjectID)) == null)
            {
                elem.dump(dumped);
            }
            else
            {
                System.out.println(" <" + elem.getClass().getSimpleName() + " ref='" + elem.m_ObjectID  + "'/>\r\n");
            }
        }
        }
        
    public void setElement(int index, HCObject elem) throws Exception
    {
        m_Elements.set(index, elem);
        m_Base.logSetElement(m_ObjectID, index, elem.m_ObjectID);
    }
    
    public void insertElement(int index, HCObject elem) throws Exception
    {
        // An index equal to the current size appends the element at the end.
        m_Elements.add(index, elem);
        m_Base.logInsertElement(m_ObjectID, index, elem.m_ObjectID);
    }
    
    public void deleteElement(int index) throws Exception
    {
        m_Elements.remove(index);
        m_Base.logDeleteElement(m_ObjectID, index);
    }
    
    public HCObject getElement(int index)
    {
        return (HCObject)m_Elements.get(index);    
    }
    
    public int getElementCount()
    {
        return m_Elements.size();    
        }

    
    // ICollection

    @Override
    public IItem getItem(int index)
    {
        return (IItem)m_Elements.get(index);    
    }

    @Override
    public int getItemCount()
    {
        return m_Elements.size();
    }
}
