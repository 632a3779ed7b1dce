/*
 * Four states of a queued agent request, stored as codes 1 to 4.
 */
package com.welrovex.agent;

public enum EAgentRequestStatus 
{
	E_QUEUED,
	
	E_COMPLETED,
	
	E_FAILED,
	
	E_REPLIED
}
