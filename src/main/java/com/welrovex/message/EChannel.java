/*
 * Delivery channels, matched as text: OSendMessageWebCallAgent compares a request's channel string
 * against EMAIL.toString().
 */
package com.welrovex.message;

public enum EChannel {

	EMAIL,
	SMS,
	PUSH,
	TWITTER,
	FACEBOOK
	
}
