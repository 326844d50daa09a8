/*
 * Reaches a GxObjectCollection object only through reflection: it creates one for an SDT item
 * class, reads its count and its items, and joins the XML that SdtDynamicHandler produces for each
 * item.
 */
package com.belvivo.runtime.dynamicexecution;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GXBCollectionDynamicHandler {
	private Object my_gxbcollection;
	public GXBCollectionDynamicHandler(Object gxbcollection)
	{
		my_gxbcollection = gxbcollection	;
	}
	public int GetCount() throws ClassNotFoundException, InstantiationException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		// A null parameter-type array selects the method with no parameters, and its result must
		// be an Integer.
		Method m = my_gxbcollection.getClass().getMethod( "getItemCount" , null);
		Integer result = (Integer) m.invoke(my_gxbcollection, null);
		return result.intValue();
	}
	public Object GetItem(int item) throws ClassNotFoundException, InstantiationException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		Class[] parametersttypes = new Class[1];
		parametersttypes[0] = int.class; //Get the required parameter type.
		Object[] argslist = new Object[1];
		argslist[0]= new Integer(item);
		Method m = my_gxbcollection.getClass().getMethod("item",parametersttypes);
		Object result =  m.invoke(my_gxbcollection, argslist);
		return result;
	}
	/**
	 * The collection name comes from the item class name: the first three characters are dropped
	 * and each '_' becomes '.', so "SdtOrder_Line" gives "Order.Line". The third constructor
	 * argument is the fixed text "namespace".
	 */
	public static GXBCollectionDynamicHandler CreateInstance(String sdt_item) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
		Class GxObjectCollection_Class = Class.forName("GxObjectCollection");
		Class SDTITEM_Class = Class.forName(sdt_item);
		String sdtitemname = sdt_item.substring(3);
		sdtitemname = sdtitemname.replaceAll("_",".");
		Class[] parttypes = new Class[3];
        parttypes[0] = Class.class;
        parttypes[1] = String.class;
        parttypes[2] = String.class;
        Object [] argslist = new Object[3];
        argslist[0] = SDTITEM_Class;
        argslist[1] = sdtitemname;
        argslist[2] ="namespace";
		Constructor ct = GxObjectCollection_Class.getConstructor(parttypes);
		Object GxObjectCollection_Instance = ct.newInstance(argslist);
		return new GXBCollectionDynamicHandler (GxObjectCollection_Instance);
	}
	public Object GetHandlerInstance()
	{
		return my_gxbcollection;
	}
	public String ToXml() throws ClassNotFoundException, InstantiationException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		String result ="";
		int n = this.GetCount();
		Object item = null;
		SdtDynamicHandler sdthandler = null;
		// Indexes run from 1 through n inclusive, so index 0 is never requested.
		for (int i =1; i<=n; i++)
		{
			try {
				item = this.GetItem(i);
				sdthandler = new SdtDynamicHandler(item);
				result = result + sdthandler.ToXml();
			} catch (Exception e) {
				//Items that cannot be read or converted are skipped.
			}
			
		}
		return result;
		
	}
	
}
