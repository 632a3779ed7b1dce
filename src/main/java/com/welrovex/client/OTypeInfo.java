/*
 * Holds the description of one type read from the type-info host: its kind, its functions and its
 * variables. The two methods pick out the variables whose type is a plain scalar, date, currency
 * or string. The first returns their names, and the second returns a property-bag template with
 * parallel name and type arrays. m_Variables must be set before either method is called, and
 * OTypeInfoClient fills it only for enum types.
 */
package com.welrovex.client;

import java.util.ArrayList;

public class OTypeInfo {
	public static final byte TYPE_DISPATCH = 1;
	public static final byte TYPE_ENUM = 2;

	protected byte m_TypeKind;

	protected OFunctionInfo[] m_Functions;
	protected OVariableInfo[] m_Variables;

	public String[] getSimpleDataVariables() {
		ArrayList varlist = new ArrayList();
		for(int i = 0; i < m_Variables.length; i++) {
			int type = m_Variables[i].m_Value.m_Type;
			switch(type) {
				case OProperty.TYPE_BOOL:
				case OProperty.TYPE_UBYTE:
				case OProperty.TYPE_SHORT:
				case OProperty.TYPE_INT:
				case OProperty.TYPE_FLOAT:
				case OProperty.TYPE_DOUBLE:
				case OProperty.TYPE_DATE:
				case OProperty.TYPE_CURRENCY:
				case OProperty.TYPE_STRING:
					varlist.add(m_Variables[i].m_Name);
					break;
				default:
					break;
			}
		}
		String[] vars = new String[varlist.size()];
		varlist.toArray(vars);
		return vars;
	}

	public OPropertyBagTemplate getPropertyBagTemplate() {
		OPropertyBagTemplate template = new OPropertyBagTemplate();

		ArrayList namelist = new ArrayList();
		ArrayList typelist = new ArrayList();
		for(int i = 0; i < m_Variables.length; i++) {
			int type = m_Variables[i].m_Value.m_Type;
			switch(type) {
				case OProperty.TYPE_BOOL:
				case OProperty.TYPE_UBYTE:
				case OProperty.TYPE_SHORT:
				case OProperty.TYPE_INT:
				case OProperty.TYPE_FLOAT:
				case OProperty.TYPE_DOUBLE:
				case OProperty.TYPE_DATE:
				case OProperty.TYPE_CURRENCY:
				case OProperty.TYPE_STRING:
					namelist.add(m_Variables[i].m_Name);
					// Names and types are added together, so index i in both lists refers to the
					// same variable; the arrays built below rely on that.
					typelist.add(new Integer(m_Variables[i].m_Value.m_Type));

					break;
				default:
					break;
			}
		}
		int n = namelist.size();
		template.m_PropertyNames = new String[n];
		namelist.toArray(template.m_PropertyNames);

		template.m_PropertyOLETypes = new int[n];
		for(int i = 0; i < n; i++) {
			template.m_PropertyOLETypes[i] = ((Integer)typelist.get(i)).intValue();
		}
		return template;
	}
}
