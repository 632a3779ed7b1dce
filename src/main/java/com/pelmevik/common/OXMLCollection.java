/*
 * Static helpers read and write XML collection elements whose children are IXMLEntity objects.
 * createArrayList builds new entries through the parent's createChild and loads each one, while
 * readArray loads into entries that already exist. The two write methods wrap each entry's save
 * output in one collection tag.
 */
package com.pelmevik.common;

import com.welrovex.xml.XMLCursor;

import java.io.Writer;
import java.util.ArrayList;

public class OXMLCollection
{
	public static ArrayList createArrayList(IXMLEntity parent,XMLCursor collection_element) throws Exception
	{
		ArrayList list=new ArrayList();
		XMLCursor child=collection_element.getChild(0);

		while(!child.isNull())
		{
			if(child.isElement())
			{
				String childtag=child.getElementNameString();

				// The parent decides which tags become entries; a null result skips that child.
				IXMLEntity child_element=parent.createChild(childtag);

				if(child_element!=null)
				{
					// The entry is added before load runs; if load throws, the exception
					// propagates and no list is returned.
					list.add(child_element);
	
					child_element.load(child);
				}
			}				
						
			child.gotoNextSibling();
		}
		
		return list;
	}	

	public static void writeArrayList(ArrayList list,String collection_element_tag,Writer writer) throws Exception
	{
		writer.write("<"+collection_element_tag+">");

		int n=list.size();		

		for (int i=0;i<n;i++)
		{
			IXMLEntity entity=(IXMLEntity)list.get(i);
			entity.save(writer);
		}

		writer.write("</"+collection_element_tag+">");
	}
	
	/**
	 * Loads the entries of list from the front, one element each. It stops once the array is full,
	 * so extra elements are ignored and unloaded entries keep their values.
	 */
	public static void readArray(IXMLEntity parent,XMLCursor collection_element,IXMLEntity[] list) throws Exception
	{
		int pos=0;
		
		XMLCursor child=collection_element.getChild(0);

		while(!child.isNull())
		{
			if(child.isElement())
			{
				// Non-element nodes such as text are skipped without using up an array slot.
				list[pos].load(child);
				
				pos++;
				
				if(pos==list.length)
					return;
			}				
						
			child.gotoNextSibling();
		}	
	}	
	
	public static void writeArray(Object[] list,String collection_element_tag,Writer writer) throws Exception
	{
		writer.write("<"+collection_element_tag+">");

		for (int i=0;i<list.length;i++)		
			((IXMLEntity)list[i]).save(writer);		

		writer.write("</"+collection_element_tag+">");
	}
}
