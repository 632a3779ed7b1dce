/*
 * Points to another entity by entity type and id; E only types the reference.
 */
package com.welrovex.network;

public class ORef<E>
{
    public EEntityType m_EntityType;
    public int m_ID;
    
    public ORef(EEntityType entitytype, int id){
        m_EntityType = entitytype;
        m_ID = id;
    }
}
