/*
 * Abstract base for status records that adds an integer status ID to XMLEntity.
 */
package com.welrovex.network;

public abstract class OStatus extends XMLEntity
{
    public int m_StatusID;
}
