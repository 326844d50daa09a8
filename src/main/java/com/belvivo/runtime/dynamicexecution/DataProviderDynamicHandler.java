/*
 * Runs a data provider class by name through reflection and returns its output as XML. GetXmlData
 * creates the provider with its int constructor, then checks whether its execute method takes an
 * array of GxObjectCollection to choose the collection path or the SDT path. Each path first tries
 * an execute that takes only the out array. If that fails, it calls an execute found by name,
 * passing the URL parameter values converted to its parameter types, with the out array last. The
 * array that execute fills is wrapped in an ArrayDynamicHandler, which writes the XML.
 */
package com.belvivo.runtime.dynamicexecution;

import com.belvivo.exceptions.ExceptionMessages;
import com.belvivo.exceptions.BelviVoException;
import com.belvivo.helpers.DateTimeHelper;
import com.belvivo.runtime.data.UrlParameters;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataProviderDynamicHandler {
	private Object my_dataprovider;
	private String my_sdt_item;
	public DataProviderDynamicHandler(Object dataprovder, String sdt_item)
	{
		my_dataprovider = dataprovder;
		my_sdt_item = sdt_item;
	}
	
	/**
	 * The provider class needs a public constructor taking a single int, and -1 is passed to it.
	 */
	public static DataProviderDynamicHandler CreateInstance(String name, String sdt_item) throws ClassNotFoundException,  NoSuchMethodException,
    	IllegalAccessException, InvocationTargetException,
    	InstantiationException {
		Object dpisntance = null;
        // Create the class object
        Class dp_CLASS = Class.forName(name);
        // Instantiate
        Class[] parttypes = new Class[1];
        parttypes[0] = Integer.TYPE;
		Constructor ct = dp_CLASS.getConstructor(parttypes);
		Object[] argslist = new Object[1];
		argslist[0] = -1;
		dpisntance = ct.newInstance(argslist);
		return new DataProviderDynamicHandler(dpisntance,sdt_item);
        
	}
	
	/**
	 * Converts one URL value, trimmed, to the boxed type of a method parameter. An empty value
	 * comes back as "" whatever the type, and a NumberFormatException from the number parsers
	 * reaches the caller.
	 */
	private static Object ConvertStringValueToObjectValue (String value, Class type)
	{
		//If parameter value is empty could breack de conversion
		if (value.equals("")) return value;
		if (type==Integer.TYPE || type== Integer.class)
		{
			return new Integer(Integer.parseInt(value.trim()));
			
		}
		else if (type == Short.TYPE|| type== Short.class)
		{
			return new Short(Short.parseShort(value.trim()));
		}
		else if ((type == Double.TYPE)|| type == Double.class) 
		{
			return new Double(Double.parseDouble(value.trim()));
		}
		else if ((type == Float.TYPE)|| type == Float.class )
		{
			return new Float(Float.parseFloat(value.trim()));
		}
		else if ((type == Boolean.TYPE)|| type == Boolean.class)
		{
			// new Boolean(String) is true only for "true" in any letter case; any other text gives
			// false.
			return new Boolean( value.trim().toLowerCase());
		}
		else if ((type == Byte.TYPE)|| type == Byte.class)
		{
			return new Byte(Byte.parseByte(value.trim()));
		}
		else if ((type == Long.TYPE)|| type == Long.class)
		{
			return new Long(Long.parseLong(value.trim()));
		}
		else if ((type == Character.TYPE)|| type == Character.class)
		{
			// Only the first character is used, so "abc" gives 'a'.
			return new Character(value.trim().charAt(0));
		}
		else if (type == Date.class)
		{
			Calendar c =	DateTimeHelper.ParseDateTime(value.trim());
			return c.getTime();
		}		
		else if (type == String.class)
		{
			return value.trim();
		}
		else
		{
			// For types not listed, this message string becomes the argument value instead of a
			// converted object.
			return "type: " + type.getName() +"is not implemented yet"; 
		}
	}
	//Creates a collection parameters with the values received in QueryParametersStr. 
	private List getParameterCollectionInstanceForExecute(UrlParameters parameters, Method m) throws BelviVoException
	{
    	Class paramtype = null;
    	String paramvalue = "";
    	Object paramvalueobj = null;
	    Class[] paramtypes = m.getParameterTypes();
	    // Values are matched to parameters by position only, and URL names are ignored. For
	    // execute(int, String, X[]) and "id%-5%-name%-x", the values ["5", "x"] become 5 and "x",
	    // and the caller appends the array.
	    List paramvalues = UrlParameters.GetParametersValues(parameters.QueryParameterStr);
	    //The values have to be the same quantity that the parameters of the method except by the last one that is the item.
	    if (paramvalues.size()!= paramtypes.length -1 )  
	    	throw  new BelviVoException(ExceptionMessages.DPInvalidParameters(parameters.Language));
	    //Converting values in objects.
	    List result = new ArrayList();
	    for (int i=0; i<paramvalues.size(); i++)
	    {
	    	paramtype = paramtypes[i];
	    	paramvalue = (String)paramvalues.get(i);
	    	paramvalueobj = ConvertStringValueToObjectValue(paramvalue,paramtype);
	    	result.add(paramvalueobj);
	    }
		return result;
	}
	
	/**
	 * Used when execute takes GxObjectCollection[]; the out array starts with one empty collection
	 * built for the SDT item class.
	 */
	private ArrayDynamicHandler ExecuteWithResultGXBCollection(UrlParameters parameters) throws ClassNotFoundException, InstantiationException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, BelviVoException
	{
	    Class gxobjetcollection_CLASS = Class.forName("GxObjectCollection");
	    Class gxobjectcollectionArray_CLASS = Array.newInstance(gxobjetcollection_CLASS , 1).getClass();
	    GXBCollectionDynamicHandler collectionhandler = GXBCollectionDynamicHandler.CreateInstance(my_sdt_item);
	    ArrayDynamicHandler collectionarrayhandler = new ArrayDynamicHandler(collectionhandler);
		Method m = null;
		BelviVoException invalidparameters = null;
		try
		{
			try
			{
				//try to run the execute method without parameters.
				Class[] parametersttypes = new Class[1];
				parametersttypes[0] = gxobjectcollectionArray_CLASS; //Get the required parameter type.
				Object[] argslist = new Object[1];
				argslist[0]= collectionarrayhandler.GetHandlerInstance();
				// getMethod needs the exact declared array type. Any failure, including an
				// exception thrown inside execute, moves on to the fallback.
				m = my_dataprovider.getClass().getMethod("execute",parametersttypes);
				//The only parameter of execute() is the out parameter, for which we have an empty list/collection.
				m.invoke(my_dataprovider, argslist);
			}
			catch (Exception e)
			{
				//Fall back to the execute method that takes the query parameters.
				m = GetExecuteMethodWithParameters();
				try {
					List listargslist = getParameterCollectionInstanceForExecute(parameters,m);
					//If the values are correct.
					listargslist.add(collectionarrayhandler.GetHandlerInstance());
					Object [] argslist = listargslist.toArray();
					m.invoke(my_dataprovider, argslist);
				} catch (BelviVoException e1) {
					// A parameter count mismatch is kept so that it reaches the caller. Every
					// other failure in the fallback, such as a conversion or invoke error, is
					// caught by the outer handler, and the array is returned as execute left it.
					invalidparameters = e1;
				}
				    
			}
		}
		catch(Throwable e)
		{}		
		if (invalidparameters!= null) throw invalidparameters;
		return collectionarrayhandler;
	}
	
	/**
	 * Returns the first public method whose name is "execute" in any letter case. getMethods
	 * returns methods in no fixed order, so with several overloads any of them may be picked. When
	 * none matches, the last method checked is returned.
	 */
	private Method GetExecuteMethodWithParameters()
	{
		Method m = null;
		Method[] methods = my_dataprovider.getClass().getMethods();
	    boolean find = false;
	    int i=0;
		while (i< methods.length && !find  )
	    {
	    	m = methods[i];
	    	find = m.getName().toLowerCase().equals("execute");
	    	i++;
	    }
	    return m;
	}
	
	private ArrayDynamicHandler ExecuteWithResultSdt(UrlParameters parameters) throws ClassNotFoundException, InstantiationException, NoSuchMethodException, IllegalAccessException, InvocationTargetException , BelviVoException
	{
		String sdtitem= my_sdt_item;
		// Names starting with "StructSdt" lose their first six characters, so "StructSdtOrder"
		// becomes "SdtOrder".
		if (sdtitem.startsWith("StructSdt"))
			sdtitem = sdtitem.substring(6);
	    Class sdt_CLASS = Class.forName(sdtitem);
	    Class sdtArray_CLASS = Array.newInstance(sdt_CLASS,1).getClass();
	    SdtDynamicHandler sdthandler = SdtDynamicHandler.CreateInstance(sdtitem);
	    ArrayDynamicHandler sdtarrayhandler = new ArrayDynamicHandler(sdthandler);
		Method m = null;
		try
		{
			//try to run the execute method without parameters.
			Class[] parametersttypes = new Class[1];
			parametersttypes[0] = sdtArray_CLASS; //Get the required parameter type.
			Object[] argslist = new Object[1];
			argslist[0]= sdtarrayhandler.GetHandlerInstance();
			m = my_dataprovider.getClass().getMethod("execute",parametersttypes);
			//The only parameter of execute() is the out parameter, for which we have an empty array.
			m.invoke(my_dataprovider, argslist);
		}
		catch (Exception e)
		{
			// Unlike the collection path, failures here reach the caller, including a
			// BelviVoException for a parameter count mismatch and errors from execute.
			m = GetExecuteMethodWithParameters();
			List listargslist = getParameterCollectionInstanceForExecute(parameters,m);
			listargslist.add(sdtarrayhandler.GetHandlerInstance());
			Object [] argslist = listargslist.toArray();
			m.invoke(my_dataprovider, argslist);
			    
		}
		return sdtarrayhandler;
	}
	
	
		
	/**
	 * Execution setup and preferences come first, then provider creation, then the choice of path,
	 * which inspects the provider's execute signature.
	 */
	public static String GetXmlData(UrlParameters parameters, String configinipath, String dataproviderclassname, String sdtreturnclassname) throws ClassNotFoundException, InstantiationException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, BelviVoException
	{
		SdtDynamicHandler.InitExecution();
		DateTimeHelper.ReadPreferences(configinipath);
		DataProviderDynamicHandler dp = CreateInstance(dataproviderclassname, sdtreturnclassname);
		DateTimeHelper.ReadPreferences(configinipath);
		if (dp.ResultIsArrayOfGXBCollection())
		{
			
			ArrayDynamicHandler resultarray = dp.ExecuteWithResultGXBCollection(parameters);
			return resultarray.GetXmlData();
		}
		else
		{
			ArrayDynamicHandler resultarray = dp.ExecuteWithResultSdt(parameters);
			return resultarray.GetXmlData();
		}
		
	}
	
	private boolean ExistinCollection (Class[] paramtypes, Class c)
	{
		boolean find = false;
	    // Compares classes by identity and stops at the first match.
	    for (int i=0; i<paramtypes.length && !find; i++)
	    	find = paramtypes[i]==c;
	    return find;
	}
	
	/**
	 * Inspects the first public method named exactly "execute" (case-sensitive here, unlike
	 * GetExecuteMethodWithParameters) and reports whether any of its parameters is
	 * GxObjectCollection[]. The search loop has no bound, so the provider must declare such a
	 * method.
	 */
	private boolean ResultIsArrayOfGXBCollection() throws ClassNotFoundException 
	{
		Method method = null;
		Method[] methods = my_dataprovider.getClass().getMethods();
        boolean find = false;
        int i =0;
        while (!find)
        {
        	method = methods[i];
        	find = method.getName().equals("execute");
        	if (!find)
        		 i++;
        }
        Class[] paramtypes = method.getParameterTypes();
        Class gxobjetcollection_CLASS = Class.forName("GxObjectCollection");
        Class gxobjectcollectionArray_CLASS = Array.newInstance(gxobjetcollection_CLASS , 1).getClass();
		return ExistinCollection (paramtypes,gxobjectcollectionArray_CLASS); 

	}
	
	/**
	 * Lowercases the name and prefers the "_impl" class when its .class file exists. For "Orders"
	 * in "/classes" it checks "/classes/orders_impl.class" and returns "orders_impl", or "orders"
	 * if that file is absent.
	 */
	public static String GetDataProviderClassFromDataProviderName(String classdirectory, String dpname)
	{
		String dp = dpname.toLowerCase();
		String dpimp = dp+"_impl";
		File file = new File(classdirectory + "/" + dpimp + ".class");
		if (file.exists())
			return dpimp;
		else
			return dp;
	}
	
}
