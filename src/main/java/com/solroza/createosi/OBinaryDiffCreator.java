/*
 * Takes an OSI output path and a catalog to build from.
 */
package com.solroza.createosi;

import com.welrovex.webstore.OCatalog;

public class OBinaryDiffCreator
{
	public void createOSI(String osi_path, OCatalog catalog)
	{
	}

}
