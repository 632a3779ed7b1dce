/*
 * Static helpers over a char array range: a multiplicative hash built from Prime series factors,
 * and a linear search for one character.
 */
package com.welrovex.system;

public class CharArray {
	
	/**
	 * Starts at 1 and multiplies in a factor for each position relative to begin and one for each
	 * char; int overflow wraps.
	 */
	public static int computeHash(char[] buf, int begin, int len) {
		int hash = 1;
		for (int i = 0; i < len; i++) {
			char c = buf[begin + i];
			hash = hash * Prime.getSeries1(i) * Prime.getSeries2(c);
		}
		return hash;
	}
	
	/**
	 * Returns the absolute index of the first match within search_len chars from begin, or -1.
	 */
	public static int findNext(char[] buf, int begin, char c, int search_len) {
		int end = begin + search_len;
		for (int i = begin; i < end; i++) {
			if (buf[i] == c) {
				return i;
			}
		}
		return -1;
	}
	
}
