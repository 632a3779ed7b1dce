/*
 * Reads type libraries and single type descriptions from the type-info host. Each read method
 * consumes fields from the reply in a fixed order, so the order of the calls below is the wire
 * format. A library is a short count followed by (name, type) pairs. A type is a kind byte
 * followed by either functions or enum variables.
 */
package com.welrovex.client;

public class OTypeInfoClient extends OClient {
	public static final int OP_GET_TYPEINFO = 1;
	public static final int OP_GET_TYPELIB = 2;

	/**
	 * Sends only the library name and reads back every type in that library. The two-argument
	 * overload returns a single type.
	 */
	public OTypeLib getTypeInfo(String lib)
		throws Exception
	{
		writeString(lib);
		submitRequest(ORequestBroker.HOSTID_TYPEINFO,OP_GET_TYPELIB);

		OTypeLib typelib = new OTypeLib();
		readTypeLib(typelib);

		return typelib;
	}

	public OTypeInfo getTypeInfo(String lib, String type)
		throws Exception
	{
		writeString(lib);
		writeString(type);
		submitRequest(ORequestBroker.HOSTID_TYPEINFO,OP_GET_TYPEINFO);

		OTypeInfo info = new OTypeInfo();
		readTypeInfo(info);
		return info;
	}

	protected void readTypeLib(OTypeLib typelib)
		throws Exception
	{
		int info_count = readShort();
		for(int i = 0; i < info_count; i++) {
			String name = readString();
			OTypeInfo typeinfo = new OTypeInfo();
			readTypeInfo(typeinfo);

			typelib.addType(name,typeinfo);
		}
	}

	protected void readTypeInfo(OTypeInfo typeinfo)
	{
		// Kinds other than dispatch and enum read nothing more, which leaves both m_Functions and
		// m_Variables null.
		typeinfo.m_TypeKind = readByte();

		if(typeinfo.m_TypeKind==OTypeInfo.TYPE_DISPATCH) {
			readDispatchInfo(typeinfo);
		} else if(typeinfo.m_TypeKind==OTypeInfo.TYPE_ENUM) {
			readEnumInfo(typeinfo);
		}
	}

	protected void readDispatchInfo(OTypeInfo typeinfo)
	{
		int func_count = readShort();
		typeinfo.m_Functions = new OFunctionInfo[func_count];
		for(int i = 0; i < func_count; i++) {
			OFunctionInfo func = new OFunctionInfo();
			readFuncDesc(typeinfo,func);
			typeinfo.m_Functions[i] = func;
		}
	}

	protected void readEnumInfo(OTypeInfo typeinfo)
	{
		int var_count = readShort();
		typeinfo.m_Variables = new OVariableInfo[var_count];
		for(int i = 0; i < var_count; i++) {
			OVariableInfo var = new OVariableInfo();
			readVarDesc(typeinfo,var);
			typeinfo.m_Variables[i] = var;
		}
	}

	protected void readFuncDesc(OTypeInfo typeinfo, OFunctionInfo funcinfo)
	{
		// Only FUNC_INVOKE entries carry argument lists. Every other invoke kind is read as a
		// property, which has just a return type, a name and a member id.
		funcinfo.m_InvokeKind = readByte();

		switch(funcinfo.m_InvokeKind) {
			case OFunctionInfo.FUNC_INVOKE:
				readMethodDesc(typeinfo,funcinfo);
				break;
			default:
				readPropertyDesc(typeinfo,funcinfo);
				break;
		}
	}

	protected void readMethodDesc(OTypeInfo typeinfo, OFunctionInfo funcinfo)
	{
		funcinfo.m_ReturnType = new OProperty();
		readTypeDesc(typeinfo,funcinfo.m_ReturnType);

		funcinfo.m_Name = readString();
		funcinfo.m_MemberID = readInt();

		// Both counts are read before any argument. The optional count is stored, but it does not
		// change how many argument descriptors are read.
		funcinfo.m_ArgCount = readShort();
		funcinfo.m_OptionalArgCount = readShort();

		// A negative argument count from the host would make this array allocation throw.
		funcinfo.m_Args = new OProperty[funcinfo.m_ArgCount];
		for(int i = 0; i < funcinfo.m_ArgCount; i++) {
			OProperty prop = new OProperty();
			readTypeDesc(typeinfo,prop);
			funcinfo.m_Args[i] = prop;
		}
	}

	protected void readPropertyDesc(OTypeInfo typeinfo, OFunctionInfo funcinfo)
	{
		funcinfo.m_ReturnType = new OProperty();
		readTypeDesc(typeinfo,funcinfo.m_ReturnType);
		funcinfo.m_Name = readString();
		funcinfo.m_MemberID = readInt();
	}

	protected void readTypeDesc(OTypeInfo typeinfo, OProperty prop)
	{
		prop.m_Type = readShort();
		// user-defined types carry their type name
		if(prop.m_Type==OProperty.TYPE_USER_DEFINED) {
			prop.m_Value = readString();
		}
	}

	protected void readVarDesc(OTypeInfo typeinfo, OVariableInfo varinfo)
	{
		varinfo.m_Name = readString();
		varinfo.m_Value = new OProperty();
		// The variable's value is read by OProperty itself from the same stream, so it consumes
		// whatever fields follow the name.
		varinfo.m_Value.read(this);
	}
}
