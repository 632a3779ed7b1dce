/*
 * Wraps a double array of a set length with element access and in-place arithmetic; getElements
 * hands out the backing array itself, so writes through it change the vector.
 */
package com.albera.common;

public class OVector {

	int m_RowCount;
	
	double m_Elements[];
	
	public void setSize( int rowcount )
	{
		// Equal size zeroes the existing array, otherwise a fresh zero-filled one replaces it, so
		// either way the vector ends all zeros.
		if (m_RowCount == rowcount)
		{
			for (int i = 0; i < m_Elements.length; i ++)
			{
				m_Elements[i] = 0.0;
			}
			
			m_RowCount = rowcount;
			return;
		}
		
		m_Elements = new double[rowcount];
		
		m_RowCount = rowcount;
	}
	
	public void setElement( int row, double v )
	{
		m_Elements[row] = v;
	}
	
	public double getElement( int row )
	{
		return m_Elements[row];
	}
	
	public double[] getElements()
	{
		return m_Elements;
	}
	
	public void elementMultEq( int row, double v )
	{
		m_Elements[row] *= v;
	}
	
	public void elementPlusEq( int row, double v )
	{
		m_Elements[row] += v;
	}
	
	public void elementMinusEq( int row, double v )
	{
		m_Elements[row] -= v;
	}
}
