package com.eltedex.base;

/**
 * OResultSet calls this once for every pair of items.
 */
public interface IJoin
{
    // Returns the joined item, or null to reject the pair.
    IItem joinItems(IItem item1, IItem item2);
}
