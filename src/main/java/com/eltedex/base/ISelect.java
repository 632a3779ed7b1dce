/*
 * Maps a joined item to a result; OResultSet drops a null result.
 */
package com.eltedex.base;

public interface ISelect
{
    IItem select(IItem mergeditem);
}
