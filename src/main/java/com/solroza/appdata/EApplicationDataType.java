package com.solroza.appdata;

public enum EApplicationDataType {
	
	E_BYTEARRAY,
	
	/**
	 * Big Files Are Transferred Via File IO
	 */
	E_BINARYFILE,
	
	/**
	 * Web URL
	 */
	E_URL
	
}
