/*
 * Holds an ordered list of OProperty entries, each with an integer id, an OLE-style type code and
 * a value, plus an optional array of names kept alongside it. read and the byte-array constructor
 * fill the list from an OClient reply. write and unparse serialize it as a short count followed by
 * id, type and value for each entry. Entries can be reached by list position, by id through a
 * linear search, or by name, where the index of a name in m_Names is used directly as the position
 * in m_Properties. Typed getters return false, zero or null when nothing matches, and typed
 * setters update a matching entry in place or append a new one. getTextValue and setTextValue
 * convert between text and stored values through an OPropertyBagTemplate, preferring its data type
 * and format when it has a data type manager.
 */
package com.welrovex.client;

import com.welrovex.datatype.ODataFormat;
import com.welrovex.datatype.ODataType;
import com.welrovex.system.ObjectArray;
import com.welrovex.system.StringUtil;

// OPropertyBag is a collection of properties, optionally addressed by name.
public class OPropertyBag {

    /**
     * Names by position: m_Names[i] is meant to name the entry at position i of m_Properties,
     * because findProperty(String) returns a name index and every caller uses it as a list
     * position. It is null until the first named addProperty or setNames call, and it grows by one
     * copied slot per new name.
     */
    String[] m_Names;
    /**
     * Entries in insertion order; getProperty(int), getValues and write all walk these positions.
     * Elements are cast to OProperty wherever they are read back.
     */
    ObjectArray m_Properties = new ObjectArray();

    /**
     * Starts with no entries and m_Names null, so every name lookup returns -1 until a name is
     * added.
     */
    public OPropertyBag() {
    }

    /**
     * The content becomes the reply of a fresh OClient, and read consumes it from there. m_Names
     * stays null, so entries built this way are reachable only by position or id until setNames is
     * called.
     */
    public OPropertyBag(byte[] content) {
        OClient client = new OClient();
        client.setReply(content);
        read(client);
    }

    // ---------------------------------------------------------------------------------------------
    // Parsing
    // ---------------------------------------------------------------------------------------------
    public byte[] unparse() {
        // A scratch OClient collects the bytes, so the encoding logic is shared with
        // write(OClient).
        OClient client = new OClient();
        write(client);

        // m_Request can be longer than what was written; only its first m_RequestWritePos bytes
        // are the encoded bag, so the result is trimmed to that length. For an empty bag the
        // result holds only the count written by writeShort.
        byte[] buf = new byte[client.m_RequestWritePos];
        System.arraycopy(client.m_Request, 0, buf, 0, client.m_RequestWritePos);

        return buf;
    }

    // ---------------------------------------------------------------------------------------------
    public void clear() {
        // Reset the list, clear off all properties
        m_Properties.resize(0);
    }

    // ---------------------------------------------------------------------------------------------
    public void read(OClient client) {
        // Read the properties from the OClient
        clear();

        // The count is a short on the wire, and each entry begins with its int id; prop.read
        // handles the rest of that entry. clear has already dropped any earlier entries, but
        // m_Names is left as it was.
        int prop_count = client.readShort();
        for (int i = 0; i < prop_count; ++i) {
            OProperty prop = new OProperty();
            prop.m_ID = client.readInt();
            prop.read(client);
            // Entries keep wire order, so position i holds the i-th entry read.
            m_Properties.append(prop);
        }
    }

    // ---------------------------------------------------------------------------------------------
    public void write(OClient client) {
        // Write the properties to the OClient
        short prop_count = (short) m_Properties.getSize();
        // The count was narrowed to short just above. With more than Short.MAX_VALUE entries it
        // wraps, for example 40000 becomes -25536, and the loop below then writes no entries.
        client.writeShort(prop_count);

        // Each entry is written as its id as an int, then its type as a short, then a value whose
        // encoding the switch picks.
        for (int i = 0; i < prop_count; ++i) {
            OProperty prop = (OProperty) m_Properties.getElement(i);
            client.writeInt(prop.m_ID);
            // The same m_Type selects the value encoding below, so the stored value must be of the
            // class that case casts to. Otherwise a ClassCastException stops the write after part
            // of the entry has gone out.
            client.writeShort(prop.m_Type);
            // The value encoding depends on the OLE variant type code
            switch (prop.m_Type) {
            // Type codes with no case here, such as the array, by-reference and default-argument
            // codes, get only their id and type written, with no value bytes.
            case OProperty.TYPE_BOOL:
                client.writeBool((Boolean) prop.m_Value);
                break;
            case OProperty.TYPE_UBYTE:
                client.writeByte((Byte) prop.m_Value);
                break;
            case OProperty.TYPE_SHORT:
                client.writeShort((Short) prop.m_Value);
                break;
            case OProperty.TYPE_INT:
                client.writeInt((Integer) prop.m_Value);
                break;
            case OProperty.TYPE_FLOAT:
                client.writeFloat((Float) prop.m_Value);
                break;
            case OProperty.TYPE_DOUBLE:
                client.writeDouble((Double) prop.m_Value);
                break;
            case OProperty.TYPE_DATE:
                client.writeDate((OOleDateTime) prop.m_Value);
                break;
            case OProperty.TYPE_CURRENCY:
                client.writeCurrency((OOleCurrency) prop.m_Value);
                break;
            case OProperty.TYPE_STRING:
                client.writeString((String) prop.m_Value);
                break;
            // Unknown and dispatch objects go out as the single int handle held in their wrapper,
            // not as the object itself.
            case OProperty.TYPE_UNKNOWN:
                client.writeInt(((OOleUnknown) prop.m_Value).m_Unknown);
                break;
            case OProperty.TYPE_DISPATCH:
                client.writeInt(((OOleDispatch) prop.m_Value).m_Dispatch);
                break;
            // A dispatch client is identified on the wire only by its host id.
            case OProperty.TYPE_DISPATCH_CLIENT:
                client.writeInt(((ODispatchClient) prop.m_Value).m_DispatchHostID);
                break;
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    public Object[] getValues() {
        // Values come back in list position order, so index i matches getProperty(i). The array is
        // new, but the value objects are the ones the entries still hold.
        int count = m_Properties.getSize();
        Object[] values = new Object[count];
        for (int i = 0; i < count; ++i) {
            OProperty prop = (OProperty) m_Properties.getElement(i);
            values[i] = prop.m_Value;
        }
        return values;
    }

    // ---------------------------------------------------------------------------------------------
    // Management
    // ---------------------------------------------------------------------------------------------
    public String getPropertyName(int i) {
        // Indexes m_Names directly: it throws NullPointerException while no names exist and
        // ArrayIndexOutOfBoundsException for an index past the last name.
        return m_Names[i];
    }

    public String[] getNames() {
        // Returns the array itself, not a copy, so changing its elements changes what every later
        // name lookup finds.
        return m_Names;
    }

    public void setNames(String[] names) {
        // The array is stored as given and has to line up with entry positions, since name lookups
        // use the name index as the list position. Passing null turns off all name lookups, which
        // then return -1.
        m_Names = names;
    }

    // ---------------------------------------------------------------------------------------------
    public int getPropertyCount() {
        return m_Properties.getSize();
    }

    public OProperty getProperty(int pos) {
        // pos is a list position, not an id; call findProperty(int) first to turn an id into a
        // position.
        return (OProperty) m_Properties.getElement(pos);
    }

    public OProperty getProperty(String name) {
        // Returns null for an unknown name, which getTextValue and setTextValue test to tell a
        // missing entry apart.
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (OProperty) m_Properties.getElement(pos);
    }

    public void addProperty(OProperty prop) {
        // Appends with no check for an existing entry with the same id and adds no name, so with
        // duplicate ids, id lookups return whichever matching entry comes first.
        m_Properties.append(prop);
    }

    public void addObjectAsProperty(Object obj) {
        // Add the object as a new property whose id is its position
        int id = getPropertyCount();
        OProperty prop = new OProperty();
        prop.m_ID = id;
        prop.setValue(obj);
        addProperty(prop);
    }

    // ---------------------------------------------------------------------------------------------
    public int addProperty(String name, short type) {
        // Ensure we don't add the same property twice
        int pos = findProperty(name);
        // An existing name returns its position unchanged, and the requested type is not applied
        // to that entry.
        if (pos > -1)
            return pos;

        // The names array grows by exactly one slot per new name. Example: with names {"a","b"},
        // adding "c" gives pos 2, a three-slot copy with "c" last, and an entry with id 2 appended
        // to m_Properties.
        if (m_Names == null) {
            pos = 0;
            m_Names = new String[1];
        } else {
            pos = m_Names.length;
            String[] newNames = new String[pos + 1];
            System.arraycopy(m_Names, 0, newNames, 0, pos);
            m_Names = newNames;
        }
        m_Names[pos] = name;

        // The new entry has a type but no value yet; the named setters fill m_Value right after,
        // reading the entry at the returned index. That index is its list position only when
        // m_Properties and m_Names had the same length before the call.
        OProperty property = new OProperty();
        property.m_ID = pos;
        property.m_Type = type;
        m_Properties.append(property);

        return pos;
    }

    // ---------------------------------------------------------------------------------------------
    public void addDefaultArgumentProperty() {
        OProperty prop = new OProperty();
        // The id is the current entry count, so it continues from the positions already in use. No
        // name is added for this entry.
        prop.m_ID = m_Properties.getSize();
        prop.m_Type = OProperty.TYPE_DEFAULTARGUMENT;

        // Append the default argument property
        addProperty(prop);
    }

    // ---------------------------------------------------------------------------------------------
    public int findProperty(int propid) {
        // Find the position of the specified property
        int n = m_Properties.getSize();
        // Linear scan by id: with duplicate ids the first in list order wins, and -1 means no
        // entry has that id.
        for (int i = 0; i < n; ++i) {
            OProperty prop = (OProperty) m_Properties.getElement(i);
            if (prop.m_ID == propid)
                return i;
        }
        return -1;
    }

    public int findProperty(String prop) {
        // Find the position of the specified property given its name
        if (m_Names == null)
            return -1;

        int n = m_Names.length;
        // Exact, case-sensitive match through String.equals, first match wins. Example: names
        // {"x","y"} with entries appended in the same order give findProperty("y") = 1, and
        // getProperty(1) is y's entry.
        for (int i = 0; i < n; ++i) {
            // equals is called on the stored name, so each slot must hold a non-null name; a null
            // argument simply matches nothing.
            if (m_Names[i].equals(prop))
                return i;
        }

        return -1;
    }

    // ---------------------------------------------------------------------------------------------
    public Object getValue(String name) {
        OProperty property = getProperty(name);
        // Unlike getProperty there is no null check here: an unknown name leaves property null,
        // and this line throws NullPointerException.
        return property.m_Value;
    }

    public void setValue(String name, Object value) {
        int pos = findProperty(name);
        OProperty prop;

        // An unknown name is first added with TYPE_INT as its initial type and the entry at the
        // returned index is used; a known name reuses its entry whatever its current type. Either
        // way the value is then handed to OProperty.setValue.
        if (pos == -1) {
            // Add a new property on the fly
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_INT));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.setValue(value);
    }

    // ---------------------------------------------------------------------------------------------
    public String getTextValue(OPropertyBagTemplate template, String name) throws Exception {
        // The template's data type and format are used only when it has a data type manager and a
        // data type for this name; in every other case conversion falls through to the OLE type
        // switch below.
        if (template.m_DataTypeManager != null) {
            ODataType datatype = template.getPropertyDataType(name);
            ODataFormat dataformat = template.getPropertyDataFormat(name);

            if (datatype != null) {
                OProperty property = getProperty(name);
                // On this path a missing entry reads as empty text; the switch path returns the
                // getters' defaults instead.
                if (property == null)
                    return "";

                // A format, when the template supplies one, is passed to unparse; otherwise the
                // data type's own default text form is used.
                if (dataformat != null)
                    return datatype.unparse(property.m_Value, dataformat);

                return datatype.unparse(property.m_Value);
            }
        }

        // The template's type, not the entry's own m_Type, decides how the value is read, and each
        // getter casts the stored value to that type's class.
        int type = template.getPropertyOLEType(name);
        switch (type) {
        // Scalar bool and number codes go through the named getters, so a missing entry prints as
        // false or 0.
        case OProperty.TYPE_BOOL:
            return Boolean.toString(getBoolProperty(name));
        case OProperty.TYPE_SHORT:
            return Short.toString(getShortProperty(name));
        case OProperty.TYPE_INT:
            return Integer.toString(getIntProperty(name));
        case OProperty.TYPE_FLOAT:
            return Float.toString(getFloatProperty(name));
        case OProperty.TYPE_DOUBLE:
            return Double.toString(getDoubleProperty(name));
        // toString is called on the getter's result, which is null for a missing entry, so the
        // date and currency cases need the entry to exist.
        case OProperty.TYPE_DATE:
            return getDateProperty(name).toString();
        case OProperty.TYPE_CURRENCY:
            return getCurrencyProperty(name).toString();
        // Arrays become comma-separated lists built by StringUtil.createList, the same separator
        // setTextValue splits on.
        case OProperty.TYPE_BOOL_ARRAY:
            return StringUtil.createList(getBoolArrayProperty(name), ',');
        case OProperty.TYPE_SHORT_ARRAY:
            return StringUtil.createList(getShortArrayProperty(name), ',');
        case OProperty.TYPE_INT_ARRAY:
            return StringUtil.createList(getIntArrayProperty(name), ',');
        case OProperty.TYPE_FLOAT_ARRAY:
            return StringUtil.createList(getFloatArrayProperty(name), ',');
        case OProperty.TYPE_DOUBLE_ARRAY:
            return StringUtil.createList(getDoubleArrayProperty(name), ',');
        case OProperty.TYPE_DATE_ARRAY:
            return StringUtil.createList(getDateArrayProperty(name), ',');
        case OProperty.TYPE_CURRENCY_ARRAY:
            return StringUtil.createList(getCurrencyArrayProperty(name), ',');
        case OProperty.TYPE_STRING_ARRAY:
            return StringUtil.createList(getStringArrayProperty(name), ',');
        // Any other code, TYPE_STRING included, reads the value as a String, giving null when the
        // name is missing.
        default:
            return getStringProperty(name);
        }
    }

    public void setTextValue(OPropertyBagTemplate template, String name, String value) throws Exception {
        // This mirrors getTextValue: the template's data type parses the text when the template
        // has a data type manager and a data type for this name.
        if (template.m_DataTypeManager != null) {
            ODataType datatype = template.getPropertyDataType(name);
            ODataFormat dataformat = template.getPropertyDataFormat(name);

            if (datatype != null) {
                OProperty property = getProperty(name);
                // A missing entry is created with the template's OLE type narrowed to short. The
                // parsed value is then stored directly in m_Value, without going through a typed
                // setter.
                if (property == null) {
                    int i = addProperty(name, (short) template.getPropertyOLEType(name));
                    property = (OProperty) m_Properties.getElement(i);
                }

                if (dataformat != null)
                    property.m_Value = datatype.parse(value, dataformat);
                else
                    property.m_Value = datatype.parse(value);

                // Returning here keeps the OLE switch from parsing the same text a second time.
                return;
            }
        }

        // Each case parses the text into its type's value class and stores it through the matching
        // named setter, which adds the name and entry when they are absent.
        int type = template.getPropertyOLEType(name);
        switch (type) {
        case OProperty.TYPE_BOOL:
            // Boolean.valueOf gives true only for "true" in any letter case; every other text,
            // null included, becomes false.
            setBoolProperty(name, Boolean.valueOf(value).booleanValue());
            break;
        case OProperty.TYPE_SHORT:
            // The number parsers throw NumberFormatException for text that is not a number in
            // range, for example "40000" for a short.
            setShortProperty(name, Short.parseShort(value));
            break;
        case OProperty.TYPE_INT:
            setIntProperty(name, Integer.parseInt(value));
            break;
        case OProperty.TYPE_FLOAT:
            setFloatProperty(name, Float.parseFloat(value));
            break;
        case OProperty.TYPE_DOUBLE:
            setDoubleProperty(name, Double.parseDouble(value));
            break;
        case OProperty.TYPE_DATE:
            // Date and currency text is parsed by their own constructors.
            setDateProperty(name, new OOleDateTime(value));
            break;
        case OProperty.TYPE_CURRENCY:
            setCurrencyProperty(name, new OOleCurrency(value));
            break;
        case OProperty.TYPE_STRING:
            setStringProperty(name, value);
            break;
        case OProperty.TYPE_BOOL_ARRAY:
            // Array text is split on commas by the StringUtil tokenizers, matching the lists
            // getTextValue builds.
            setBoolArrayProperty(name, StringUtil.tokenizeBoolList(value, ','));
            break;
        case OProperty.TYPE_SHORT_ARRAY:
            setShortArrayProperty(name, StringUtil.tokenizeShortList(value, ','));
            break;
        case OProperty.TYPE_INT_ARRAY:
            setIntArrayProperty(name, StringUtil.tokenizeIntList(value, ','));
            break;
        case OProperty.TYPE_FLOAT_ARRAY:
            setFloatArrayProperty(name, StringUtil.tokenizeFloatList(value, ','));
            break;
        case OProperty.TYPE_DOUBLE_ARRAY:
            setDoubleArrayProperty(name, StringUtil.tokenizeDoubleList(value, ','));
            break;
        case OProperty.TYPE_DATE_ARRAY:
            setDateArrayProperty(name, StringUtil.tokenizeDateList(value, ','));
            break;
        case OProperty.TYPE_CURRENCY_ARRAY:
            setCurrencyArrayProperty(name, StringUtil.tokenizeCurrencyList(value, ','));
            break;
        case OProperty.TYPE_STRING_ARRAY:
            setStringArrayProperty(name, StringUtil.tokenizeList(value, ','));
            break;
        default:
            // Unlisted codes store the raw text as a string entry.
            setStringProperty(name, value);
            break;
        }
    }

    // ---------------------------------------------------------------------------------------------
    public boolean getBoolProperty(int propid) {
        // Id-based getters share one pattern. findProperty maps the id to a position, and a
        // missing id gives false, 0 or null. A present entry's value is cast to the getter's type,
        // so a value of another class throws ClassCastException, and a null value in a primitive
        // getter throws NullPointerException.
        int pos = findProperty(propid);
        if (pos == -1)
            return false;
        return ((Boolean) getProperty(pos).m_Value).booleanValue();
    }

    /**
     * Gives 0 for a missing id; otherwise the stored Short is unboxed.
     */
    public short getShortProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return 0;
        return ((Short) getProperty(pos).m_Value).shortValue();
    }

    public int getIntProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return 0;
        return ((Integer) getProperty(pos).m_Value).intValue();
    }

    public float getFloatProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return 0;
        return ((Float) getProperty(pos).m_Value).floatValue();
    }

    public double getDoubleProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return 0;
        return ((Double) getProperty(pos).m_Value).doubleValue();
    }

    /**
     * Object getters return the stored reference itself, so null stands both for a missing id and
     * for a stored null.
     */
    public OOleDateTime getDateProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return null;
        return (OOleDateTime) getProperty(pos).m_Value;
    }

    public OOleCurrency getCurrencyProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return null;
        return (OOleCurrency) getProperty(pos).m_Value;
    }

    public String getStringProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return null;
        return (String) getProperty(pos).m_Value;
    }

    public OOleUnknown getUnknownProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return null;
        return (OOleUnknown) getProperty(pos).m_Value;
    }

    public OOleDispatch getDispatchProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return null;
        return (OOleDispatch) getProperty(pos).m_Value;
    }

    /**
     * Array getters return the stored array, not a copy, so writing through it changes the entry.
     */
    public boolean[] getBoolArrayProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return null;
        return (boolean[]) getProperty(pos).m_Value;
    }

    public short[] getShortArrayProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return null;
        return (short[]) getProperty(pos).m_Value;
    }

    public int[] getIntArrayProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return null;
        return (int[]) getProperty(pos).m_Value;
    }

    public float[] getFloatArrayProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return null;
        return (float[]) getProperty(pos).m_Value;
    }

    public double[] getDoubleArrayProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return null;
        return (double[]) getProperty(pos).m_Value;
    }

    public OOleDateTime[] getDateArrayProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return null;
        return (OOleDateTime[]) getProperty(pos).m_Value;
    }

    public OOleCurrency[] getCurrencyArrayProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return null;
        return (OOleCurrency[]) getProperty(pos).m_Value;
    }

    public String[] getStringArrayProperty(int propid) {
        int pos = findProperty(propid);
        if (pos == -1)
            return null;
        return (String[]) getProperty(pos).m_Value;
    }

    // ---------------------------------------------------------------------------------------------
    public OProperty setBoolRefProperty(int propid, boolean value) {
        // Goes through setBoolProperty and then overwrites m_Type with the by-reference code. A
        // new entry is first created as TYPE_BOOL, and an existing entry of any type ends up typed
        // TYPE_BOOL_REF. write has no case for that code, so it sends only id and type for such an
        // entry.
        OProperty prop = setBoolProperty(propid, value);
        prop.m_Type = OProperty.TYPE_BOOL_REF;
        return prop;
    }

    /**
     * Id-based setters share one pattern. An existing entry with this id keeps its position and
     * m_Type, and only m_Value changes; otherwise a new entry of this setter's type is appended.
     * No name is added, so these entries are found only by id or position. The entry is returned
     * so the by-reference variants can retype it.
     */
    public OProperty setBoolProperty(int propid, boolean value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_BOOL;
            // Appending without a name lengthens m_Properties but not m_Names.
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        // Runs on both paths, so an existing entry's previous value is replaced.
        prop.m_Value = new Boolean(value);
        return prop;
    }

    /**
     * An existing entry keeps its m_Type, so the Short stored here has to match that type for
     * write's casts to succeed.
     */
    public void setShortProperty(int propid, short value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_SHORT;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = new Short(value);
    }

    public OProperty setIntRefProperty(int propid, int value) {
        // Same two steps as setBoolRefProperty: store through setIntProperty, then retype to
        // TYPE_INT_REF whether the entry is new or not.
        OProperty prop = setIntProperty(propid, value);
        prop.m_Type = OProperty.TYPE_INT_REF;
        return prop;
    }

    public OProperty setIntProperty(int propid, int value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_INT;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = new Integer(value);
        return prop;
    }

    public void setFloatProperty(int propid, float value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_FLOAT;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = new Float(value);
    }

    public void setDoubleProperty(int propid, double value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_DOUBLE;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = new Double(value);
    }

    /**
     * Object values are stored by reference, and a null value is stored as is.
     */
    public void setDateProperty(int propid, OOleDateTime value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_DATE;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = value;
    }

    public void setCurrencyProperty(int propid, OOleCurrency value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_CURRENCY;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = value;
    }

    public OProperty setStringRefProperty(int propid, String value) {
        OProperty prop = setStringProperty(propid, value);
        // As with setBoolRefProperty, the type is forced to 41 even on an existing property.
        prop.m_Type = OProperty.TYPE_STRING_REF;
        return prop;
    }

    public OProperty setStringProperty(int propid, String value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_STRING;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = value;
        return prop;
    }

    /**
     * The wrapper object is stored whole; write sends only its m_Unknown int.
     */
    public void setUnknownProperty(int propid, OOleUnknown value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_UNKNOWN;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = value;
    }

    /**
     * The wrapper object is stored whole; write sends only its m_Dispatch int.
     */
    public void setDispatchProperty(int propid, OOleDispatch value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_DISPATCH;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = value;
    }

    /**
     * Array setters store the caller's array itself, so later changes to it show up in every later
     * getter call.
     */
    public OProperty setBoolArrayProperty(int propid, boolean[] value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_BOOL_ARRAY;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = value;
        return prop;
    }

    public OProperty setShortArrayProperty(int propid, short[] value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_SHORT_ARRAY;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = value;
        return prop;
    }

    public OProperty setIntArrayProperty(int propid, int[] value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_INT_ARRAY;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = value;
        return prop;
    }

    public OProperty setFloatArrayProperty(int propid, float[] value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_FLOAT_ARRAY;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = value;
        return prop;
    }

    public OProperty setDoubleArrayProperty(int propid, double[] value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_DOUBLE_ARRAY;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = value;
        return prop;
    }

    public OProperty setDateArrayProperty(int propid, OOleDateTime[] value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_DATE_ARRAY;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = value;
        return prop;
    }

    public OProperty setCurrencyArrayProperty(int propid, OOleCurrency[] value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_CURRENCY_ARRAY;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = value;
        return prop;
    }

    public OProperty setStringArrayProperty(int propid, String[] value) {
        int pos = findProperty(propid);
        OProperty prop;

        if (pos == -1) {
            prop = new OProperty();
            prop.m_ID = propid;
            prop.m_Type = OProperty.TYPE_STRING_ARRAY;
            m_Properties.append(prop);
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
        }

        prop.m_Value = value;
        return prop;
    }

    // ---------------------------------------------------------------------------------------------
    public boolean getBoolProperty(String name) {
        // Name-based getters look the name up in m_Names and use its index as the list position,
        // then behave like the id-based ones: false, 0 or null for a missing name, and a cast
        // otherwise.
        int pos = findProperty(name);
        if (pos == -1)
            return false;
        return ((Boolean) getProperty(pos).m_Value).booleanValue();
    }

    public short getShortProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return 0;
        return ((Short) getProperty(pos).m_Value).shortValue();
    }

    public int getIntProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return 0;
        return ((Integer) getProperty(pos).m_Value).intValue();
    }

    public float getFloatProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return 0;
        return ((Float) getProperty(pos).m_Value).floatValue();
    }

    public double getDoubleProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return 0;
        return ((Double) getProperty(pos).m_Value).doubleValue();
    }

    public OOleDateTime getDateProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (OOleDateTime) getProperty(pos).m_Value;
    }

    public OOleCurrency getCurrencyProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (OOleCurrency) getProperty(pos).m_Value;
    }

    public String getStringProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (String) getProperty(pos).m_Value;
    }

    public OOleUnknown getUnknownProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (OOleUnknown) getProperty(pos).m_Value;
    }

    public OOleDispatch getDispatchProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (OOleDispatch) getProperty(pos).m_Value;
    }

    public boolean[] getBoolArrayProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (boolean[]) getProperty(pos).m_Value;
    }

    /**
     * Byte arrays have only this name-based getter; the value must be a byte[], which is what
     * setByteArrayProperty stores.
     */
    public byte[] getByteArrayProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (byte[]) getProperty(pos).m_Value;
    }

    public short[] getShortArrayProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (short[]) getProperty(pos).m_Value;
    }

    public int[] getIntArrayProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (int[]) getProperty(pos).m_Value;
    }

    public float[] getFloatArrayProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (float[]) getProperty(pos).m_Value;
    }

    public double[] getDoubleArrayProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (double[]) getProperty(pos).m_Value;
    }

    public OOleDateTime[] getDateArrayProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (OOleDateTime[]) getProperty(pos).m_Value;
    }

    public OOleCurrency[] getCurrencyArrayProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (OOleCurrency[]) getProperty(pos).m_Value;
    }

    public String[] getStringArrayProperty(String name) {
        int pos = findProperty(name);
        if (pos == -1)
            return null;
        return (String[]) getProperty(pos).m_Value;
    }

    // ---------------------------------------------------------------------------------------------
    public void setBoolProperty(String name, boolean value) {
        // Name-based setters share one pattern. An unknown name is added through addProperty with
        // this setter's type, and the entry at the returned index is used. A known name reuses the
        // entry at its index and keeps that entry's m_Type.
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_BOOL));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            // If the slot at the name's position holds null, a fresh entry of this type whose id
            // equals the position is put there with setElement, so the value below always has an
            // entry to land in.
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_BOOL;
                m_Properties.setElement(pos, prop);
            }
        }

        // Runs on all three paths and replaces any previous value.
        prop.m_Value = new Boolean(value);
    }

    public void setShortProperty(String name, short value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_SHORT));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_SHORT;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = new Short(value);
    }

    public void setIntProperty(String name, int value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_INT));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_INT;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = new Integer(value);
    }

    public void setFloatProperty(String name, float value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_FLOAT));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_FLOAT;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = new Float(value);
    }

    public void setDoubleProperty(String name, double value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_DOUBLE));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_DOUBLE;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = new Double(value);
    }

    public void setDateProperty(String name, OOleDateTime value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_DATE));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_DATE;
                m_Properties.setElement(pos, prop);
            }
        }

        // Stored by reference, like the other object-valued setters; null is kept as is.
        prop.m_Value = value;
    }

    public void setCurrencyProperty(String name, OOleCurrency value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_CURRENCY));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_CURRENCY;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = value;
    }

    public void setStringProperty(String name, String value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_STRING));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_STRING;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = value;
    }

    public void setUnknownProperty(String name, OOleUnknown value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_UNKNOWN));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_UNKNOWN;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = value;
    }

    public void setDispatchProperty(String name, OOleDispatch value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_DISPATCH));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_DISPATCH;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = value;
    }

    public void setDispatchClientProperty(String name, ODispatchClient value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            // An unknown name is added as TYPE_DISPATCH_CLIENT.
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_DISPATCH_CLIENT));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_DISPATCH_CLIENT;
                m_Properties.setElement(pos, prop);
            }
        }

        // The object is stored whole; write sends only its m_DispatchHostID.
        prop.m_Value = value;
    }

    public void setBoolArrayProperty(String name, boolean[] value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_BOOL_ARRAY));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_BOOL_ARRAY;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = value;
    }

    public void setByteArrayProperty(String name, byte[] value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            // A byte[] is stored under TYPE_UBYTE_ARRAY; write has no case for that code, so only
            // id and type go out for it.
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_UBYTE_ARRAY));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_UBYTE_ARRAY;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = value;
    }

    public void setShortArrayProperty(String name, short[] value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_SHORT_ARRAY));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_SHORT_ARRAY;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = value;
    }

    public void setIntArrayProperty(String name, int[] value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_INT_ARRAY));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_INT_ARRAY;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = value;
    }

    public void setFloatArrayProperty(String name, float[] value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_FLOAT_ARRAY));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_FLOAT_ARRAY;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = value;
    }

    public void setDoubleArrayProperty(String name, double[] value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_DOUBLE_ARRAY));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_DOUBLE_ARRAY;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = value;
    }

    public void setDateArrayProperty(String name, OOleDateTime[] value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_DATE_ARRAY));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_DATE_ARRAY;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = value;
    }

    public void setCurrencyArrayProperty(String name, OOleCurrency[] value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_CURRENCY_ARRAY));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_CURRENCY_ARRAY;
                m_Properties.setElement(pos, prop);
            }
        }

        prop.m_Value = value;
    }

    public void setStringArrayProperty(String name, String[] value) {
        int pos = findProperty(name);
        OProperty prop;

        if (pos == -1) {
            prop = (OProperty) m_Properties.getElement(addProperty(name, OProperty.TYPE_STRING_ARRAY));
        } else {
            prop = (OProperty) m_Properties.getElement(pos);
            if (prop == null) {
                prop = new OProperty();
                prop.m_ID = pos;
                prop.m_Type = OProperty.TYPE_STRING_ARRAY;
                m_Properties.setElement(pos, prop);
            }
        }

        // As with the other named array setters, the caller's array is stored as is, and a null
        // array is stored too and read back as null.
        prop.m_Value = value;
    }

}
