/*
 * Holds one candidate solution as typed slots. Double slots live in m_Parameters and int or enum
 * slots in m_IntParameters at the same index, while m_ParameterTypes, shared with the template,
 * decides which array a slot uses. A cached OVector packs just the double slots in slot order:
 * getDoubleVector refreshes it, and checkAndUpdateVector validates an edited vector and writes it
 * back, which is how the local optimizer changes a set. The copy, hybrid and random methods let
 * the global optimizer breed and mutate its pool.
 */
package com.albera.common;

public class OParameterSet
{
	/**
	 * Set by the global optimizer's sieve to flag sets already kept among the survivors.
	 */
	boolean m_Marked;
	double[] m_Parameters;
	int[] m_IntParameters;
	OParameterType[] m_ParameterTypes;
	
	OVector m_DoubleVector;
	
	
	public OParameterSet(int size)
	{
		m_Parameters = new double[ size ];
		m_IntParameters = new int[ size ];
		m_ParameterTypes = new OParameterType[ size ];
	}
	
	/**
	 * Values start at zero and no double vector exists until the set is randomized or copied into.
	 */
	public OParameterSet(OParameterSet template)
	{
		m_Parameters = new double[ template.m_Parameters.length ];
		m_IntParameters = new int[ template.m_Parameters.length ];
		// the type array is shared with the template
		m_ParameterTypes = template.m_ParameterTypes;
	}
	
	/**
	 * Both value arrays are copied for this set's lengths, so the source must be at least as long;
	 * an existing cached vector is filled for its own row count.
	 */
	public void copySet(OParameterSet source)
	{
		System.arraycopy(source.m_Parameters , 0 , m_Parameters, 0, m_Parameters.length);
		System.arraycopy(source.m_IntParameters , 0 , m_IntParameters, 0, m_IntParameters.length);
		m_ParameterTypes = source.m_ParameterTypes;		
		
		if(source.m_DoubleVector!=null)
		{
			if(m_DoubleVector == null)
			{
				m_DoubleVector = new OVector();
				m_DoubleVector.setSize(source.m_DoubleVector.m_RowCount);
			}
			System.arraycopy(source.m_DoubleVector.m_Elements , 0 , m_DoubleVector.m_Elements, 0, m_DoubleVector.m_RowCount);
		}
		
	}

	/**
	 * Even indices come from the source and odd ones stay, so a length-5 set takes slots 0, 2 and
	 * 4. The cached vector is copied whole, and getDoubleVector rebuilds it from m_Parameters on
	 * its next call.
	 */
	public void copyHybridSet(OParameterSet source)
	{
		m_ParameterTypes = source.m_ParameterTypes;		
		
		// take every other parameter from the source
		for(int i= 0; i<m_Parameters.length; i+=2)
		{
			m_Parameters[ i ] =  source.m_Parameters[ i ];
			m_IntParameters[ i ] =  source.m_IntParameters[ i ];
		}
		
		if(source.m_DoubleVector!=null)
		{
			if(m_DoubleVector == null)
			{
				m_DoubleVector = new OVector();
				m_DoubleVector.setSize(source.m_DoubleVector.m_RowCount);
			}
			System.arraycopy(source.m_DoubleVector.m_Elements , 0 , m_DoubleVector.m_Elements, 0, m_DoubleVector.m_RowCount);
		}
		
	}

	
	/**
	 * Draws every slot afresh by its type; a slot of any other type keeps its value.
	 */
	public void generateRandomSet()
	{
		for(int i = 0 ; i < m_ParameterTypes.length; i++)
		{
			int type = m_ParameterTypes[ i ].getType();
			switch(type)
			{
			case OParameterType.TYPE_DOUBLE:
				m_Parameters[ i ] =  m_ParameterTypes[ i ].generateValidRandomDouble();
				break;
			case OParameterType.TYPE_INT:
				m_IntParameters[ i ] =  m_ParameterTypes[ i ].generateValidRandomInt();
				break;
			case OParameterType.TYPE_ENUM:
				m_IntParameters[ i ] = m_ParameterTypes[ i ].generateValidRandomEnum();
				break;
			}
		}
	}
 	
	/**
	 * Makes n/2 draws with replacement, so fewer than half the slots may change; 5 slots give 2
	 * draws, 1 slot gives none.
	 */
	public void randomizeHalfSet()
	{
		int n = m_ParameterTypes.length;
		for(int trial = 0 ; trial < n/2; trial++ )
		{
			int i = (int) (Math.random() * n );
			
			// keep the index inside the array
			if( i > n - 1)
				i = n - 1;
			
			int type = m_ParameterTypes[ i ].getType();
			switch(type)
			{
			case OParameterType.TYPE_DOUBLE:
				m_Parameters[ i ] =  m_ParameterTypes[ i ].generateValidRandomDouble();
				break;
			case OParameterType.TYPE_INT:
				m_IntParameters[ i ] =  m_ParameterTypes[ i ].generateValidRandomInt();
				break;
			case OParameterType.TYPE_ENUM:
				m_IntParameters[ i ] = m_ParameterTypes[ i ].generateValidRandomEnum();
				break;
			}
		}
	}

	public OParameterType getParameterType(int parameter_id)
	{
		return m_ParameterTypes[ parameter_id ];
	}
	
	public void setParameterType(int parameter_id, OParameterType type)
	{
		m_ParameterTypes[ parameter_id ] = type;
	}

	
	public double getParameter(int parameter_id)
	{
		return m_Parameters[ parameter_id ];
	}
	
	public void setParameter(int parameter_id, double parameter)
	{
		 m_Parameters [ parameter_id ] = parameter;
	}
	
	public int getIntParameter(int parameter_id)
	{
		return m_IntParameters[ parameter_id ];
	}
	
	public void setIntParameter(int parameter_id, int parameter)
	{
		 m_IntParameters [ parameter_id ] = parameter;
	}
	
	
	
	// returns a vector of double elements only in the parameter space
	public OVector getDoubleVector()
	{
		if(m_DoubleVector == null)
		{
			// Sized only once, by the count of double slots at the first call.
			int dcount = 0 ;
			for(int i=0; i<m_ParameterTypes.length ; i++ )
			{
				if(m_ParameterTypes[i].getType()==OParameterType.TYPE_DOUBLE)
				{
					dcount++;
				}
			}
			m_DoubleVector = new OVector();
			m_DoubleVector.setSize(dcount);
		}
		
		// copy only the double parameters
		int dcount = 0 ;
		for(int i=0; i<m_ParameterTypes.length ; i++ )
		{
			if(m_ParameterTypes[i].getType()==OParameterType.TYPE_DOUBLE)
			{
				m_DoubleVector.setElement(dcount, m_Parameters[i]);
				dcount++;
			}
		}
		
		return m_DoubleVector;
	}

	/**
	 * When v is the vector getDoubleVector returned, as in the local optimizer, this copies the
	 * cache onto itself.
	 */
	private void setDoubleVector(OVector v)
	{
		// presumes m_DoubleVector has already been created
		int n = v.m_RowCount ;
		for(int i=0 ; i<n ; i++)
		{
			m_DoubleVector.setElement(i, v.getElement(i));
		}
	}

	public boolean checkAndUpdateVector(OVector dh)
	{
		
		setDoubleVector(dh);

		// Every value is validated before any is written, so a rejected vector leaves m_Parameters
		// unchanged. With types double, int, double and vector [a, b], a is checked against slot 0
		// and b against slot 2.
		int checked = 0;
		
		//check to see if they are valid values 
		// double
		for(int i = 0 ; i<m_ParameterTypes.length && checked<m_DoubleVector.m_RowCount ; i++)
		{
			if(m_ParameterTypes[i].getType()==OParameterType.TYPE_DOUBLE)
			{
				if(!m_ParameterTypes[i].isValidDoubleValue(m_DoubleVector.m_Elements[checked]))
				{
					return false;
				}
				checked++;
			}
		}

		// all valid, copy them back into the parameters
		checked = 0;
		for(int i = 0 ; i<m_ParameterTypes.length && checked<m_DoubleVector.m_RowCount ; i++)
		{
			if(m_ParameterTypes[i].getType()==OParameterType.TYPE_DOUBLE)
			{
				m_Parameters[i] = m_DoubleVector.m_Elements[checked] ;
				checked++;
			}
		}
		
		return true;
	}
}
