/*
 * Carries one typed value: an id, a short type code and the Java value. setValue picks the code
 * from the value's Java class. read takes a code from an OClient and then reads the matching
 * value, so both use the code table below.
 */
package com.welrovex.client;

public class OProperty
{
   public static final short TYPE_BOOL = 1;
   public static final short TYPE_UBYTE = 2;
   public static final short TYPE_SHORT = 3;
   public static final short TYPE_INT = 4;
   public static final short TYPE_FLOAT = 5;
   public static final short TYPE_DOUBLE = 6;
   public static final short TYPE_DATE = 7;
   public static final short TYPE_CURRENCY = 8;
   public static final short TYPE_STRING = 9;
   public static final short TYPE_EMPTY = 10;
   public static final short TYPE_NULL = 11;
   public static final short TYPE_STATUS = 12;
   public static final short TYPE_UNKNOWN = 13;
   public static final short TYPE_DISPATCH = 14;

   /**
    * Each _REF code is its plain code plus 32, so TYPE_BOOL 1 becomes 33; read handles both the
    * same way.
    */
   public static final short TYPE_BOOL_REF = 33;
   public static final short TYPE_UBYTE_REF = 34;
   public static final short TYPE_SHORT_REF = 35;
   public static final short TYPE_INT_REF = 36;
   public static final short TYPE_FLOAT_REF = 37;
   public static final short TYPE_DOUBLE_REF = 38;
   public static final short TYPE_DATE_REF = 39;
   public static final short TYPE_CURRENCY_REF = 40;
   public static final short TYPE_STRING_REF = 41;
   public static final short TYPE_STATUS_REF = 44;
   public static final short TYPE_UNKNOWN_REF = 45;
   public static final short TYPE_DISPATCH_REF = 46;
   public static final short TYPE_VARIANT_REF = 47;

   /**
    * Array codes are the plain code plus 64, so TYPE_BOOL 1 becomes 65.
    */
   public static final short TYPE_BOOL_ARRAY = 65;
   public static final short TYPE_UBYTE_ARRAY = 66;
   public static final short TYPE_SHORT_ARRAY = 67;
   public static final short TYPE_INT_ARRAY = 68;
   public static final short TYPE_FLOAT_ARRAY = 69;
   public static final short TYPE_DOUBLE_ARRAY = 70;
   public static final short TYPE_DATE_ARRAY = 71;
   public static final short TYPE_CURRENCY_ARRAY = 72;
   public static final short TYPE_STRING_ARRAY = 73;
   public static final short TYPE_EMPTY_ARRAY = 74;
   public static final short TYPE_NULL_ARRAY = 75;
   public static final short TYPE_STATUS_ARRAY = 76;
   public static final short TYPE_PUNKNOWN_ARRAY = 77;
   public static final short TYPE_PDISPATCH_ARRAY = 78;

   public static final short TYPE_DEFAULTARGUMENT = 97;
   public static final short TYPE_DISPATCH_WITH_TYPEINFO = 98;
   public static final short TYPE_USER_DEFINED = 99;

   public static final short TYPE_EXPRESSION = 100;
   public static final short TYPE_ONCHANGE_ACTION = 101;
   public static final short TYPE_DISPATCH_CLIENT = 102;
   
   /**
    * ODispatchClient sets this to an argument's position, counting from 0.
    */
   public int m_ID;
   public short m_Type;
   public Object m_Value;

   public void setValue(Object value)
   {
      // Tests the value's class in order and sets the code of the first match, so an Integer gets
      // TYPE_INT 4. A null or unlisted value leaves m_Type as it was, so a reused OProperty keeps
      // its old code.
      m_Value = value;
      if (value instanceof Boolean)
         m_Type = TYPE_BOOL;
      else if (value instanceof Byte)
         m_Type = TYPE_UBYTE;
      else if (value instanceof Short)
         m_Type = TYPE_SHORT;
      else if (value instanceof Integer)
         m_Type = TYPE_INT;
      else if (value instanceof Float)
         m_Type = TYPE_FLOAT;
      else if (value instanceof Double)
         m_Type = TYPE_DOUBLE;
      else if (value instanceof OOleDateTime)
         m_Type = TYPE_DATE;
      else if (value instanceof OOleCurrency)
         m_Type = TYPE_CURRENCY;
      else if (value instanceof String)
         m_Type = TYPE_STRING;
      else if (value instanceof OOleUnknown)
         m_Type = TYPE_UNKNOWN;
      else if (value instanceof OOleDispatch)
         m_Type = TYPE_DISPATCH;
      else if (value instanceof ODispatchClient)
         m_Type = TYPE_DISPATCH_CLIENT;
   }

   public void read(OClient processor)
   {
      // The code is read first and chooses the reader that follows. Codes without a case, such as
      // TYPE_EMPTY, TYPE_NULL or any array code, read nothing more and leave m_Value unchanged.
      m_Type = processor.readShort();
      switch (m_Type)
      {
      case TYPE_BOOL:
      case TYPE_BOOL_REF:
         m_Value = new Boolean(processor.readBool());
         break;
      case TYPE_UBYTE:
      case TYPE_UBYTE_REF:
         m_Value = new Byte(processor.readByte());
         break;
      case TYPE_SHORT:
      case TYPE_SHORT_REF:
         m_Value = new Short(processor.readShort());
         break;
      case TYPE_INT:
      case TYPE_INT_REF:
         m_Value = new Integer(processor.readInt());
         break;
      case TYPE_FLOAT:
      case TYPE_FLOAT_REF:
         m_Value = new Float(processor.readFloat());
         break;
      case TYPE_DOUBLE:
      case TYPE_DOUBLE_REF:
         m_Value = new Double(processor.readDouble());
         break;
      case TYPE_DATE:
      case TYPE_DATE_REF:
         m_Value = processor.readDate();
         break;         
      case TYPE_CURRENCY:
      case TYPE_CURRENCY_REF:
         m_Value = processor.readCurrency();
         break;         
      case TYPE_STRING:
      case TYPE_STRING_REF:
         m_Value = processor.readString();
         break;
      case TYPE_STATUS:
      case TYPE_STATUS_REF:
         // Status values are kept as Integer, so setValue on the result would give TYPE_INT rather
         // than TYPE_STATUS.
         m_Value = new Integer(processor.readInt());
         break;
      case TYPE_UNKNOWN:
      case TYPE_UNKNOWN_REF:
         // Unknown and dispatch values arrive as an int handle tied to the processor's request
         // broker.
         m_Value = new OOleUnknown(processor.getRequestBroker(),processor.readInt());
         break;
      case TYPE_DISPATCH:
      case TYPE_DISPATCH_REF:
         m_Value = new OOleDispatch(processor.getRequestBroker(),processor.readInt());
         break;
      }
   }
}
