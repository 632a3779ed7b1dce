/*
 * Takes an OSD output path, a catalog and a previous OSI path.
 */
package com.solroza.createosd;

import com.welrovex.webstore.OCatalog;

public class OBinaryDiffCreator
{

	public void createOSD(String osd_path, OCatalog catalog,
			String previous_osi_path) {
	}
}
