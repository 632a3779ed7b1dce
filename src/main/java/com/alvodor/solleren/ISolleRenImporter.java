/*
 * Runs one import task; the import manager creates implementations by class name.
 */
package com.alvodor.solleren;

import java.io.IOException;

public interface ISolleRenImporter
{
	void doImport(OSolleRenImportTask task) throws IOException;
}
