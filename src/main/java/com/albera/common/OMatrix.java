package com.albera.common;

/**
 * Row-major storage: (r, c) sits at columnCount*r + c; in a 3x4 matrix (1, 2) is index 6.
 */
public class OMatrix
{
	int m_RowCount;
	int m_ColumnCount;
	double[] m_Elements;
	
	public void setSize(int rowcount, int columncount)
	{
		// check to see if the same exact dimensions exists. if they do
		// just clear out the array and set the counts to the new sizes
		// and if they don't exist make them anew. 
		if( m_RowCount==rowcount && m_ColumnCount==columncount)
		{
			for(int i =0 ; i<m_Elements.length ; i++)
			{
				m_Elements[i]=0.0;
			}
			m_RowCount = rowcount;
			m_ColumnCount = columncount;
		} else
		{
			m_RowCount = rowcount;
			m_ColumnCount = columncount;
			m_Elements = new double[m_RowCount*m_ColumnCount];
		}
	}
	
	public void setElement(int row, int col, double v )
	{
		// Indices are not checked against the counts; column 4 in a 3x4 matrix reaches row+1,
		// column 0.
		m_Elements [ m_ColumnCount*row + col ] = v;
	}
	
	public void elementPlusEq(int row, int col, double v )
	{
		m_Elements [ m_ColumnCount*row + col ] += v;
	}
	
	
	public double getElement(int row, int col)
	{
		return m_Elements[ m_ColumnCount*row + col ] ;
	}
	
}
