/*
 * Indexed, read-only access to items, implemented by HCArray and OResultSet.
 */
package com.eltedex.base;

public interface ICollection
{
    int getItemCount();
    IItem getItem(int index);    
}
