/*
 * Declares an empty class in the dataio package with no members.
 */
package com.welrovex.dataio;

public class ODataUpdateOutput
	{
	}
