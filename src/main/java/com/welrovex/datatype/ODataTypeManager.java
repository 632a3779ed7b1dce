/*
 * Builds one process-wide default registry that maps names to format and type objects, and
 * supplies the lookup and registration methods every manager shares. getSystemInstance registers
 * the formats first and then the types, and each type's default format is the same object
 * registered under the format's name, so a type and its format share one instance. Managers form a
 * chain through setParent: the get methods search the local map and then the parent, while the put
 * methods write only to the local map. Each format keeps the manager passed to its constructor,
 * which ODateTimeFormat.setElement uses to resolve type names.
 */
package com.welrovex.datatype;

import java.util.HashMap;

// Registry of named data types and data formats. Lookups fall back to the
// parent manager when a name is not registered locally.

public class ODataTypeManager
{
	/**
	 * Holds the shared manager; it stays null until the first call to getSystemInstance.
	 */
	public static ODataTypeManager g_SystemDataTypeManager;
	/**
	 * Synchronized on the class, so two threads calling at once cannot both see null and build two
	 * registries; later calls only return the stored instance.
	 */
	public static synchronized ODataTypeManager getSystemInstance()
	{
		if(g_SystemDataTypeManager == null)
		{
			// The field is assigned before anything is registered, so if a step below throws, the
			// catch prints the trace and the partly filled manager is still returned and kept, and
			// later calls do not retry the missing entries.
			try
			{
				// Go ahead and make the System Data Type Manager
				
				g_SystemDataTypeManager = new ODataTypeManager();
	
				// Add some basic data data formats
				
				OAnyFormat anyformat = new OAnyFormat(g_SystemDataTypeManager, "AnyFormat");
				// Each entry is keyed by the name the object itself reports, so
				// getDataFormat("AnyFormat") returns this exact instance.
				g_SystemDataTypeManager.putDataFormat(anyformat.getFormatName(), anyformat);

				ODecimalFormat decimalformat = new ODecimalFormat(g_SystemDataTypeManager, "DecimalFormat");
				g_SystemDataTypeManager.putDataFormat(decimalformat.getFormatName(), decimalformat);

				OChoiceFormat booleanformat = new OChoiceFormat(g_SystemDataTypeManager, "BooleanFormat");
				booleanformat.setBooleanFormat();
				g_SystemDataTypeManager.putDataFormat(booleanformat.getFormatName(), booleanformat);

				ODateTimeFormat datetimeformat = new ODateTimeFormat(g_SystemDataTypeManager, "DateTimeFormat");
				g_SystemDataTypeManager.putDataFormat(datetimeformat.getFormatName(), datetimeformat);
	
				OArrayListFormat stringarrayformat = new OArrayListFormat(g_SystemDataTypeManager, "StringArrayFormat");
				// An array format hands its items to another format object, so the item formats
				// above must be built first; every array here passes null as the second argument.
				stringarrayformat.setItemFormat(anyformat, null);
				g_SystemDataTypeManager.putDataFormat(stringarrayformat.getFormatName(), stringarrayformat);				

				OArrayListFormat integerarrayformat = new OArrayListFormat(g_SystemDataTypeManager, "IntegerArrayFormat");
				integerarrayformat.setItemFormat(decimalformat, null);
				g_SystemDataTypeManager.putDataFormat(integerarrayformat.getFormatName(), integerarrayformat);
	
				OArrayListFormat booleanarrayformat = new OArrayListFormat(g_SystemDataTypeManager, "BooleanArrayFormat");
				booleanarrayformat.setItemFormat(booleanformat, null);
				g_SystemDataTypeManager.putDataFormat(booleanarrayformat.getFormatName(), booleanarrayformat);

				// Long, Float and Double arrays share the one decimal format object used for
				// Integer arrays, so their items are written and read with the same pattern and
				// symbols.
				OArrayListFormat longarrayformat = new OArrayListFormat(g_SystemDataTypeManager, "LongArrayFormat");
				longarrayformat.setItemFormat(decimalformat, null);
				g_SystemDataTypeManager.putDataFormat(longarrayformat.getFormatName(), longarrayformat);

				OArrayListFormat floatarrayformat = new OArrayListFormat(g_SystemDataTypeManager, "FloatArrayFormat");
				floatarrayformat.setItemFormat(decimalformat, null);
				g_SystemDataTypeManager.putDataFormat(floatarrayformat.getFormatName(), floatarrayformat);
					
				OArrayListFormat doublearrayformat = new OArrayListFormat(g_SystemDataTypeManager, "DoubleArrayFormat");
				doublearrayformat.setItemFormat(decimalformat, null);
				g_SystemDataTypeManager.putDataFormat(doublearrayformat.getFormatName(), doublearrayformat);

				OArrayListFormat datetimearrayformat = new OArrayListFormat(g_SystemDataTypeManager, "DateTimeArrayFormat");
				datetimearrayformat.setItemFormat(datetimeformat, null);
				g_SystemDataTypeManager.putDataFormat(datetimearrayformat.getFormatName(), datetimearrayformat);

				// Create a string type module
				
				OStringType stringtype = new OStringType("String");
				// The default format is the very object registered as "AnyFormat", so setting up
				// that format later also changes what String uses.
				stringtype.setDefaultFormat(anyformat);
				g_SystemDataTypeManager.putDataType(stringtype.getTypeName(), stringtype);
				
				// Create a boolean type module
				
				OBooleanType booleantype = new OBooleanType("Boolean");
				booleantype.setDefaultFormat(booleanformat);
				g_SystemDataTypeManager.putDataType(booleantype.getTypeName(), booleantype);
						
				// Create an integer type module
				
				OIntegerType integertype = new OIntegerType("Integer");
				integertype.setDefaultFormat(decimalformat);
				g_SystemDataTypeManager.putDataType(integertype.getTypeName(), integertype);
				
				// Create a long type module
				
				OLongType longtype = new OLongType("Long");
				longtype.setDefaultFormat(decimalformat);
				g_SystemDataTypeManager.putDataType(longtype.getTypeName(), longtype);
								
				// Create a float type module
				
				OFloatType floattype = new OFloatType("Float");
				floattype.setDefaultFormat(decimalformat);
				g_SystemDataTypeManager.putDataType(floattype.getTypeName(), floattype);
											
				// Create a double type module
				
				ODoubleType doubletype = new ODoubleType("Double");
				doubletype.setDefaultFormat(decimalformat);
				g_SystemDataTypeManager.putDataType(doubletype.getTypeName(), doubletype);

				// Create a BigDecimal type module
				
				OBigDecimalType bigdecimaltype = new OBigDecimalType("BigDecimal");
				bigdecimaltype.setDefaultFormat(decimalformat);
				g_SystemDataTypeManager.putDataType(bigdecimaltype.getTypeName(), bigdecimaltype);
																				
				// Create a BigInteger type module
				
				OBigIntegerType bigintegertype = new OBigIntegerType("BigInteger");
				bigintegertype.setDefaultFormat(decimalformat);
				g_SystemDataTypeManager.putDataType(bigintegertype.getTypeName(), bigintegertype);
							
				// Create a date time type module
				
				ODateTimeType datetype = new ODateTimeType("DateTime");
				datetype.setDefaultFormat(datetimeformat);
				g_SystemDataTypeManager.putDataType(datetype.getTypeName(), datetype);

				// Create an array list type module

				OArrayListType arraystring = new OArrayListType("StringArray");
				// Every array type is a plain OArrayListType; only the default format set here
				// tells one array type from another.
				arraystring.setDefaultFormat(stringarrayformat);
				g_SystemDataTypeManager.putDataType(arraystring.getTypeName(), arraystring);

				// Create an array list type module

				OArrayListType arraybool = new OArrayListType("BooleanArray");
				arraybool.setDefaultFormat(booleanarrayformat);
				g_SystemDataTypeManager.putDataType(arraybool.getTypeName(), arraybool);
				
				// Create an array list type module

				OArrayListType arrayint = new OArrayListType("IntegerArray");
				arrayint.setDefaultFormat(integerarrayformat);
				g_SystemDataTypeManager.putDataType(arrayint.getTypeName(), arrayint);

				// Create an array list type module

				OArrayListType arraylong = new OArrayListType("LongArray");
				arraylong.setDefaultFormat(longarrayformat);
				g_SystemDataTypeManager.putDataType(arraylong.getTypeName(), arraylong);

				// Create an array list type module

				OArrayListType arrayfloat = new OArrayListType("FloatArray");
				arrayfloat.setDefaultFormat(floatarrayformat);
				g_SystemDataTypeManager.putDataType(arrayfloat.getTypeName(), arrayfloat);

				// Create an array list type module

				OArrayListType arraydouble = new OArrayListType("DoubleArray");
				arraydouble.setDefaultFormat(doublearrayformat);
				g_SystemDataTypeManager.putDataType(arraydouble.getTypeName(), arraydouble);
								
				// Create an array list type module

				OArrayListType arraydate = new OArrayListType("DateTimeArray");
				arraydate.setDefaultFormat(datetimearrayformat);
				g_SystemDataTypeManager.putDataType(arraydate.getTypeName(), arraydate);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return g_SystemDataTypeManager;
	}

	// Base Data Type Manager Methods
	
	ODataTypeManager m_Parent;
	/**
	 * Nothing is checked here; every get call follows this link, so a lookup walks the chain until
	 * some manager has the name or the chain ends.
	 */
	public void setParent(ODataTypeManager mgr)
	{
		m_Parent = mgr;
	}
	
	/**
	 * Maps a type name to its ODataType; putDataType replaces any earlier entry with the same
	 * name.
	 */
	HashMap m_DataTypes = new HashMap();
	/**
	 * The local map is searched first, so a local entry shadows a parent's entry of the same name;
	 * null comes back when no manager in the chain has it.
	 */
	public ODataType getDataType(String typename) throws Exception
	{
		ODataType otype = (ODataType)m_DataTypes.get(typename);
		if(otype == null && m_Parent != null)
			otype = m_Parent.getDataType(typename);
		return otype;
	}

	HashMap m_DataFormats = new HashMap();
	/**
	 * Same rule as getDataType: a child manager without "DecimalFormat" whose parent is the system
	 * instance returns the system's shared decimal format.
	 */
	public ODataFormat getDataFormat(String formatname) throws Exception
	{
		ODataFormat oformat = (ODataFormat)m_DataFormats.get(formatname);
		if(oformat == null && m_Parent != null)
			oformat = m_Parent.getDataFormat(formatname);
		return oformat;
	}

	/**
	 * Writes only to this manager, never to the parent, and the key need not match the format's
	 * own name.
	 */
	public void putDataFormat(String formatname, ODataFormat format) throws Exception
	{
		m_DataFormats.put(formatname, format);
	}

	/**
	 * Like putDataFormat, this overwrites a same-named entry in this manager only.
	 */
	public void putDataType(String typename, ODataType type) throws Exception
	{
		m_DataTypes.put(typename, type);
	}
}
