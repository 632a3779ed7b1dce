package com.belbera.activetick;

import at.feedapi.ActiveTickServerRequester;
import at.shared.ATServerAPIDefines;

import java.util.Vector;

/**
 * Sends the tick and bar history requests of the historical data source on the shared ActiveTick
 * session and hands the replies back to it, tagged with their request id.
 */
public class OATHistoricalDataRequestor extends ActiveTickServerRequester
{
	OActiveTickHistoricalDataSource m_HDS;

	public OATHistoricalDataRequestor(OATAPISession session, OActiveTickHistoricalDataSource hds)
	{
		super(session.m_ATServerAPI, session.GetSession(), null);
		m_HDS = hds;
	}

	public void OnTickHistoryDbResponse(long request, ATServerAPIDefines.ATTickHistoryResponseType response,
		Vector<ATServerAPIDefines.ATTICKHISTORY_RECORD> records)
	{
		m_HDS.onTickHsitory(request, response, records);
	}

	public void OnBarHistoryDbResponse(long request, Vector<ATServerAPIDefines.ATBARHISTORY_RECORD> records)
	{
		m_HDS.onHistoricalDataBegin(request);
		for (ATServerAPIDefines.ATBARHISTORY_RECORD record : records)
			m_HDS.onHistoricalData(record, request);
		m_HDS.onHistoricalDataEnd(request);
	}

	public void close()
	{
		CloseAllRequests();
	}
}
