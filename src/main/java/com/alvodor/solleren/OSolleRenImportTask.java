/*
 * Holds one import job from the task list: importer class name, source path, tradable type,
 * exchange and symbol.
 */
package com.alvodor.solleren;

public class OSolleRenImportTask
{
	public String m_Importer;
	public String m_Path;
	public int m_Type;
	public String m_Exchange;
	public String m_Symbol;

	public OSolleRenImportTask(
			String importer,
			String path,
			int type,
			String exchange,
			String symbol
	)
	{
		m_Importer = importer;
		m_Path = path;
		m_Type = type;
		m_Exchange = exchange;
		m_Symbol = symbol;
	}
}
