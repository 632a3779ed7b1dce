package com.welrovex.client;

import java.util.ArrayList;

public class OTypeInfo {
	public static final byte TYPE_DISPATCH = 1;
	public static final byte TYPE_ENUM = 2;

	protected byte m_TypeKind;

	protected OFunctionInfo[] m_Functions;
	protected OVariableInfo[] m_Variables;

	/**
	 * Only variables with type codes 1 to 9 are returned, in declaration order.
	 */
	public String[] getSimpleDataVariables() {
		ArrayList varlist = new ArrayList();
		for(int i = 0; i < m_Variables.length; i++) {
			int type = m_Variables[i].m_Value.m_Type;
			switch(type) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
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

		// Names and types are kept in parallel lists, and matching indices belong to the same
		// variable.
		ArrayList namelist = new ArrayList();
		ArrayList typelist = new ArrayList();
		for(int i = 0; i < m_Variables.length; i++) {
			int type = m_Variables[i].m_Value.m_Type;
			switch(type) {
				// This must list the same type codes as getSimpleDataVariables, or the two results
				// disagree.
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					namelist.add(m_Variables[i].m_Name);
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
