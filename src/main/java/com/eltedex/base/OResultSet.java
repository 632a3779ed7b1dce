/*
 * Builds its item list eagerly in the constructor by pairing every item of the first collection
 * with every item of the second. Each pair goes to the join. A non-null joined item then goes to
 * the select, and a non-null selected item is kept.
 */
package com.eltedex.base;

import java.util.ArrayList;

public class OResultSet implements ICollection
{
    ArrayList m_Items = new ArrayList();
    
    public OResultSet(ICollection collection1, ICollection collection2, IJoin join, ISelect select)    
    {
        int n = collection1.getItemCount();
        int m = collection2.getItemCount();
        // Results follow the first collection's order, then the second's. For example, 3 and 4
        // items give 12 join calls and at most 12 results.
        for (int i=0; i<n; i++)
        {
            IItem item1 = collection1.getItem(i);
            for (int j=0; j<m; j++)
            {
                IItem item2 = collection2.getItem(j);
                IItem joineditem = join.joinItems(item1, item2);
                if (joineditem != null)
                {
                    IItem selecteditem = select.select(joineditem);
                    if (selecteditem != null)
                    {
                        m_Items.add(selecteditem);
                    }
                }
            }    
        }
    }
    
    
        
    @Override
    public int getItemCount()
    {
        return m_Items.size();    
    }

    @Override
    public IItem getItem(int index)
    {
        return (IItem)m_Items.get(index);
        }
    
}
