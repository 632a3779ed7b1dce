/*
 * Contract keyed by a data id and a status listener: backupData returns OApplicationData, and
 * restoreData takes OContent.
 */
package com.solroza.appdata;

public interface ISameDataApplicationData {

	OApplicationData backupData(String dataid, ISameDataApplicationStatus statuslisener);

	void restoreData(String dataid, OContent data, ISameDataApplicationStatus statuslistener);
	
}
