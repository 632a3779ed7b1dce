/*
 * Read access to an item's string values and referenced object ids, by property name.
 */
package com.eltedex.base;

public interface IItem
{
    String getVal(String prop);
    int getRefObjectID(String prop);   
}
