/*
 * Normalizes or executes a query given as a HashMap of location sets.
 */
package com.welrovex.webstore;

import java.util.HashMap;

public interface IQueryServer 
{	
	String normalizeQuery(HashMap location_sets) throws Exception;		
	OQueryResultItem[] execQuery(HashMap location_sets) throws Exception;	
}
