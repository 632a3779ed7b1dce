/*
 * Base for the intermediate result of parsing: a value or a set of values looked up by key, plus
 * the number of characters the parse consumed.
 */
package com.welrovex.datatype;

public abstract class ODataParts
{
	/**
	 * Keys that data types pass to getPart; atom parts ignore the key, and list parts answer to
	 * "ArrayList".
	 */
	public static final String PART_NUMBER = "Number";
	public static final String PART_ARRAYLIST = "ArrayList";
	public static final String PART_BYTEBUFFER = "ByteBuffer";
	public static final String PART_HASHMAP = "HashMap";
	public static final String PART_DATETIME = "DateTime";
	public static final String PART_DURATION = "Duration";
	public static final String PART_STRING = "String";
	public static final String PART_SEQUENCE = "Sequence";
	public static final String PART_ITEM = "Item";

	/**
	 * Characters consumed from the input; OCompoundFormat adds it to its position to start the
	 * next part.
	 */
	public int m_CharLength;

	public abstract Object getPart(Object key) throws Exception;
}
