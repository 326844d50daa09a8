/*
 * Wraps a Java array of data-provider results, which is reached only through reflection, and turns
 * it into XML. The handler-based constructors make a one-element array typed to the wrapped
 * object's runtime class and seed it with that object, so the array can be passed as an out
 * argument. GetXmlData then serializes each element with the collection handler or the SDT
 * handler, depending on its class.
 */
package com.belvivo.runtime.dynamicexecution;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

public class ArrayDynamicHandler {
	private Object my_gxbcollectionarray;
	ArrayDynamicHandler (Object gxbcollectionarray)
	{
		my_gxbcollectionarray = gxbcollectionarray;
	}
	ArrayDynamicHandler (GXBCollectionDynamicHandler item)
	{
		// The component type is the instance's exact class, so an execute method declared with
		// that array type accepts it.
		my_gxbcollectionarray = Array.newInstance(item.GetHandlerInstance().getClass() , 1);
		Array.set(my_gxbcollectionarray,0, item.GetHandlerInstance());
	}
	ArrayDynamicHandler (SdtDynamicHandler item)
	{
		my_gxbcollectionarray = Array.newInstance(item.GetHandlerInstance().getClass() , 1);
		Array.set(my_gxbcollectionarray,0, item.GetHandlerInstance());
	}
	public Object GetItem(int i)
	{
		return Array.get(my_gxbcollectionarray, i);
	}
	public int GetLength()
	{
		return Array.getLength(my_gxbcollectionarray);
	}
	public Object GetHandlerInstance()
	{
		return my_gxbcollectionarray;
	}
	
	public String GetXmlData() throws ClassNotFoundException, InstantiationException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		Object item = null;
		GXBCollectionDynamicHandler collection = null;
		SdtDynamicHandler sdt = null;
		String result="";
		result = result + '<' + "OLAPData format=\"jdbc\">";
		result = result + '<' + "ResultSetData>";
		int n = GetLength();
		for (int i=0; i <n; i++ )
		{
			item = GetItem(i);
			// Only elements whose class is exactly the one loaded as "GxObjectCollection" use the
			// collection handler; all others, subclasses included, are treated as SDTs.
			// Class.forName throws if that class cannot be loaded.
			if (item.getClass()  == Class.forName("GxObjectCollection"))
			{
				collection  = new GXBCollectionDynamicHandler(item);
				result = result + collection.ToXml();
			}
			else
			{
				sdt = new SdtDynamicHandler(item);
				result = result + sdt.ToXml();
			}
		}
		result = result + '<' + "/ResultSetData>";
		result = result + '<' + "/OLAPData>";
		return result;
	}
	
	
	
}
