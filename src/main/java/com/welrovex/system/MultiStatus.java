package com.welrovex.system;

import java.util.ArrayList;

/** MultiStatus is used to combine the results of a series of operations.
 */
public class MultiStatus
{
	/**
	 * Holds only Status objects, in insertion order, which getStatus relies on when it casts.
	 */
	ArrayList m_StatusList = new ArrayList();

	public MultiStatus()
	{
	}

	/** Add the status to the tailend of the list.
	 */
	public void addStatus(Status status)
	{
		m_StatusList.add(status);
	}

	/** Returns the number of Status in the collection.
	 */
	public int getStatusCount() { return m_StatusList.size(); }

	/** Retrieves the status from the specific point on the collection.
	 */
	public Status getStatus(int i)
	{
		return (Status)m_StatusList.get(i);
	}

	/** Searches and returns the status exhibiting the given propery value.
		If there are no matches an array of size zero is returned, but never
		a null array.  Compares values with the Object.equals() method.
	 */
	public Status[] findStatus(String prop, Object value)
	{
		ArrayList list = new ArrayList();

		int n = m_StatusList.size();

		for (int i = 0; i < n; i++)
		{
			Status status = (Status) m_StatusList.get(i);
			Object statusval =
				status.m_StatusPropertyBag.getProperty(prop);

			// A status without the property never matches, even when value is null.
			if (statusval != null && statusval.equals(value))
			{
				list.add(status);
			}
		}

		// No matches gives an empty array, never null.
		Status[] statuslist = new Status[list.size()];
		list.toArray(statuslist);

		return statuslist;
	}
}
