/*
 * Callback interface receiving one EApplicationStatus value per onStatus call.
 */
package com.solroza.appdata;

public interface ISameDataApplicationStatus {
	
	public void onStatus(EApplicationStatus status);
	
}
