package com.welrovex.datatype;

import java.util.HashMap;

public class OHashMapType extends ODataType
{
	public OHashMapType(String typename)
	{
		super(typename);
	}

	// These methods must be implemented for data unwrapping

	public Object unwrap(ODataParts parts) throws Exception
	{
		HashMap hm = (HashMap)parts.getPart("HashMap");
		return hm;
	}

	// These methods must be implemented for data wrapping

	public ODataParts wrap(Object instance) throws Exception
	{
		OHashMapDataParts hashmapparts = new OHashMapDataParts();

		// Holds the same map object that was passed in, and unwrap returns that same object.
		hashmapparts.m_HashMap = (HashMap)instance;		
		return hashmapparts;
	}
}
