/*
 * Exposes a Sequence through part keys. The key "Sequence" returns the whole sequence; any other
 * key is looked up in the sequence.
 */
package com.welrovex.datatype;

import com.welrovex.system.Sequence;

public class OSequenceDataParts extends ODataParts {

	Sequence m_Sequence;

	@Override
	public Object getPart(Object key) throws Exception {
		
		if (key.equals("Sequence"))
		{
			return m_Sequence;
		}
		else
		{
			Object[] values = m_Sequence.getValueWithKey(key);
			// Only the first value found for the key is returned, and any further values are
			// dropped.
			return values[0];
		}
	}
}
