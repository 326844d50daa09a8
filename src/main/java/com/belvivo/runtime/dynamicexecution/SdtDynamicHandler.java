/*
 * Turns a bean-style object graph into flat, denormalised XML rows, header cells, query field
 * definitions and lists of related class names, all by reflection over its public getters. Each
 * getter is sorted once per class into one of three groups, SIMPLE (scalar columns), VECTOR (child
 * collections) and SDT (nested structures), and the result is kept in a static cache that every
 * handler shares. The XML and header walks first resolve the wrapped object to its struct, then
 * recurse into a new handler for each child object. The static helpers at the end scan a directory
 * of compiled classes and rank class names by how many underscores they contain.
 */
package com.belvivo.runtime.dynamicexecution;

import com.belvivo.helpers.DateTimeHelper;
import com.belvivo.runtime.data.Cell;
import com.belvivo.runtime.data.QueryElementAxis;
import com.belvivo.runtime.data.QueryField;
import com.belvivo.runtime.data.QueryFieldFormat;
import com.belvivo.runtime.data.QueryFieldOrder;
import com.reverseengineering.database.DataRow;
import com.reverseengineering.database.DataTable;
import com.reverseengineering.database.EmptyDataTable;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Wraps one object and reads it only through reflection, so it works with any class whose public
 * getters follow the get-prefix convention.
 */
public class SdtDynamicHandler
{
	/**
	 * The object given to the constructor; GetStructItem decides whether reflection runs on it or
	 * on what its getStruct returns.
	 */
	private Object my_sdtitem;
	
	/**
	 * Cache keyed by Class; each value is a Map from "SIMPLE", "VECTOR" or "SDT" to a Vector of
	 * Method. It is filled lazily by CalculateMethods and emptied only by InitExecution.
	 */
	private static Map my_methods = new HashMap();
	
	/**
	 * Empties the shared getter cache, so the next call for each class sorts its getters again.
	 */
	public static void InitExecution()
	{
		my_methods.clear();
	}
	
	
	/**
	 * Compares the leading characters of the full name that getName returns. For example, a
	 * 12-character name such as "SdtOrderItem" is checked only against "StructSdt" and gives
	 * false, while the 8-character "SdtOrder" is checked against "Sdt" and gives true.
	 */
	private static boolean IsSDType(Class returntype)
	{
	  String typename = returntype.getName().trim();
		// The length tests guard the substring calls, and they also choose which prefix is
		// compared.
		if ( typename.length() > 9 )
			return (returntype.getName().substring(0, 9).trim().equals("StructSdt"));
		else
		if ( typename.length() > 3 )
			return (returntype.getName().substring(0, 3).trim().equals("Sdt"));
		else
			return false;
	}
	
	/**
	 * Gathers the public getters, dropping getClass, and when the class matches the layout below
	 * it returns only the plain getters.
	 */
	private static List GetMethods(Class sdtclass)
	{
		List AllMethods = new ArrayList();
		List Methodsgets = new ArrayList();					
		List MethodsgetswithZ = new ArrayList();					
		List Methodsgetsothers = new ArrayList();
		
		Method[] methods = sdtclass.getMethods();
		for	(int i = 0; i < methods.length; i++)
			{
			Method method = methods[i];
			// The prefix check ignores case, so both "getX" and "GETX" are accepted.
			if (method.getName().substring(0, 3).trim().toUpperCase().equals("GET") && !method.getName().toLowerCase().equals("getclass"))
			{
				AllMethods.add(method);
				// These three getters are counted apart because their number is part of the layout
				// test below.
				if ( method.getName().equals("getMode") || method.getName().equals("getInitialized") || method.getName().equals("getModified") )
				{
					Methodsgetsothers.add(method);
				}
				else
				{
				// Takes the last two characters of the name, so a getter such as "getName_Z" falls
				// into the _Z group.
				String methodqueue = method.getName().substring(method.getName().length() - 2,method.getName().length());
				if ( methodqueue.equals("_Z"))
					MethodsgetswithZ.add(method);
				else
					Methodsgets.add(method);
				}
			}
			}
		// Example: 5 plain getters, 5 ending in _Z, plus getMode and getInitialized gives 5 > 0, 5
		// >= 5 and 2 within 2..3, so only the 5 plain getters are returned. With no _Z getters,
		// every getter is returned.
		if (( MethodsgetswithZ.size() > 0) &&
			  (Methodsgets.size() >= MethodsgetswithZ.size()) &&
			  (Methodsgetsothers.size() >= 2) && (Methodsgetsothers.size() <= 3))
			return Methodsgets;
		else
		  return AllMethods;
	}
	
	/**
	 * Does nothing if the class is already cached; otherwise it makes three passes over the same
	 * getter list, so each group keeps the order in which getMethods returned the getters.
	 */
	private static void CalculateMethods(Class sdtclass)
	{
		if (!my_methods.containsKey(sdtclass))
			{
				Vector msimples = new Vector();
				Map node = new HashMap();
	            List methods = GetMethods(sdtclass);
				Method method = null;
				Class returntype = null;
				
				for	(int i = 0; i < methods.size(); i++)
					{
					method = (Method) methods.get(i);
					if ( method.getName().substring(0, 3).trim().toUpperCase().equals("GET") && 
						 !method.getName().toLowerCase().equals("getclass") )
						{
						returntype = method.getReturnType();
			 			// SIMPLE means any return type that is neither exactly Vector nor accepted
			 			// by IsSDType, so Dates, Strings and primitives all land here.
			 			if ( returntype != Vector.class &&  !SdtDynamicHandler.IsSDType(returntype))
							msimples.add(method);
						}
					}
				
				node.put("SIMPLE",msimples);
        
				Vector mcollection = new Vector();
				for	(int i = 0; i < methods.size(); i++)
					{
					method = (Method) methods.get(i);
					if ( method.getName().substring(0, 3).trim().toUpperCase().equals("GET") && 
						 !method.getName().toLowerCase().equals("getclass") )
					{
						returntype = method.getReturnType();
			 			// The test is identity with Vector.class, so a getter declared as List or
			 			// as a Vector subclass does not count as a collection.
			 			if ( returntype == Vector.class )
							mcollection.add(method);
					}
				}		

				node.put("VECTOR",mcollection);
        
				Vector mothersdt = new Vector();
				for	(int i = 0; i < methods.size(); i++)
					{
					method = (Method) methods.get(i);
					if ( method.getName().substring(0, 3).trim().toUpperCase().equals("GET") && 
						 !method.getName().toLowerCase().equals("getclass") )
						{
						returntype = method.getReturnType();
						// These getters are not turned into columns themselves; the header and XML
						// walks descend into the objects they return.
						if (returntype != Vector.class && SdtDynamicHandler.IsSDType(returntype) )
							mothersdt.add(method);
						}
					}
				
				node.put("SDT",mothersdt);
			
				// The entry is stored only after all three groups are built, so callers can read
				// all three keys once this method returns.
				my_methods.put(sdtclass,node);
			}
		
		
	}
	
	public SdtDynamicHandler(Object sdtitem)
	{
		my_sdtitem	= sdtitem;
	}
	
	/**
	 * If the wrapped object's class name starts with "Sdt", calls its no-argument getStruct and
	 * works on the result; any other object is used as is.
	 */
	private Object GetStructItem()
		throws
			ClassNotFoundException,
			InstantiationException,
			NoSuchMethodException,
			IllegalAccessException,
			InvocationTargetException
	{
		if	(	my_sdtitem.getClass().getName().substring(0, 3).trim().equals("Sdt"))
			{
			Method m = my_sdtitem.getClass().getMethod("getStruct",null);
			Object result = m.invoke(my_sdtitem,null);
			return result;
			}
		else
			return my_sdtitem;
			
	}
	
	/**
	 * Produces the text for one column. It picks a branch from the declared return type and casts
	 * the value, which reflection has boxed, to the matching wrapper class. A null value gives an
	 * empty string.
	 */
	private static String ConvertValueToString(Object value,Class type)
	{
		if	(	value == null )
		{
			return "";
		}
	
		if	(	type == int.class )
		{
			return Integer.toString(((Integer) value).intValue()) ;
		}
		else if ( type == Integer.class )
		{
			return Integer.toString(((Integer) value).intValue()) ;
		}
		else
	 	if	(	type == short.class )
		{
			return Short.toString(((Short) value).shortValue()) ;
		} 
		else
	 	if	(	type == Short.class )
		{
			return Short.toString(((Short) value).shortValue()) ;
		}
		else
	 	if	(	type == double.class )
		{
			return Double.toString(((Double) value).doubleValue()) ;
		}
		else
	 	if	( type == Double.class)
		{
			return Double.toString(((Double) value).doubleValue()) ;
		}
       else 
       		 if ( type == float.class)        	
       	    {
       	    	return Float.toString(((Float) value).floatValue()) ;
       	    } 
       	    else 
        	 if ( type == Float.class)
       	    {
       	    	return Float.toString(((Float) value).floatValue()) ;
       	    } 
       	    else 
       		 if ( type == java.math.BigDecimal.class)        	      		
       	    {
       	    	return ((BigDecimal) value).toString();
       	    } 
        	 else 
       		 if ( type == java.math.BigInteger.class)        	
       	    {
       	    	return ((BigInteger) value).toString();
       	    } 
        	 else 
       		 if ( type == boolean.class)        	  		
       	    {
       	    	 return Boolean.toString(((Boolean) value).booleanValue()) ;
       	    } 
        	 else 
       		 if ( type == Boolean.class)        	  		
       	    {
       	    	 return Boolean.toString(((Boolean) value).booleanValue()) ;
       	    } 
        	 else 
       		 if ( type == byte.class )        	       		
       	    {
       	    	 return Byte.toString(((Byte) value).byteValue()) ;
       	    } 
        	 else 
       		 if ( type == Byte.class )
       	    {
       	    	 return Byte.toString(((Byte) value).byteValue()) ;
       	    }     	  
       		 else 
     		 if ( type == long.class )        	       		
     	    {
     	    	 return Long.toString(((Long) value).longValue());
     	    } 
      	 else 
     		 if ( type == Long.class )
     	    {
     	    	 return Long.toString(((Long) value).longValue());
     	    } else    	    
     	    if (type == java.lang.Number.class)        	       		    
        	{
        	 return ((Number) value).toString()  ;
        	} else
 	 	if ( type == char.class )
		{
			return ((Character) value).toString();
		} else 
 		if ( type == java.lang.Character.class )
 	{
 		return ((Character) value).toString();
 	} else             
 	if ( type == java.util.Date.class )
	{
 		 // Treats the date as date-only when its default toString contains "00:00:00". For
 		 // example, midnight gives isonlydate = true, so false is passed to the helper.
 		 Date valuedate = (Date) value;
 		 boolean isonlydate = ( valuedate.toString().indexOf("00:00:00") != -1 );
 		return 	DateTimeHelper.ConvertDateToString(!isonlydate,valuedate);
	} else 
	if ( type == String.class )
	{
	    // Strings are trimmed, so padding from fixed-width values does not reach the output.
	    return ((String) value).trim();
	}
	else
		return "type: " + type.getName() + "is not implemented yet";
	}
	
	/**
	 * Appends a Column element for each simple getter to parenthead. If the class has no
	 * collections, the result is one Row; otherwise there is one set of rows for each element of
	 * each collection, each carrying these columns as its prefix.
	 */
	private String ToXml2(String parenthead)
		throws
			ClassNotFoundException,
			InstantiationException,
			NoSuchMethodException,
			IllegalAccessException,
			InvocationTargetException
	{
		Vector methods_simple = null;
		Vector methods_collection = null;
		Method method = null;
		String head = parenthead;
		Object value = null;
		Class returntype = null;
		
		Object structitem = GetStructItem();
		Class objclass = structitem.getClass();
		SdtDynamicHandler.CalculateMethods(objclass);
		methods_simple = (Vector) ((Map) my_methods.get(objclass)).get("SIMPLE");
		
		for	(int i = 0; i < methods_simple.size(); i++)
			{
			method = (Method) methods_simple.get(i);
			returntype = method.getReturnType();
			value = method.invoke(structitem,null);
			head = head + "<Column ";
			head = head + "name=" + "\'" + method.getName().substring(3) + "\'>";
			// '&' is replaced first so that the '&' inside the later "&lt;" and "&gt;" is not
			// escaped a second time. Single quotes are not escaped even though the name attribute
			// is quoted with them.
			head = head + ConvertValueToString(value,returntype).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
			head = head + "</Column>";
			}
		
		
				methods_collection = (Vector) ((Map) my_methods.get(objclass)).get("VECTOR");
				
				
				// Without child collections, this object alone forms a complete row.
				if	(methods_collection.size() == 0)
				return "<Row>" + head + "</Row>";
				
				String row = "";
				for	(int i = 0; i < methods_collection.size(); i++)
					{
					method = (Method) methods_collection.get(i);
					value = method.invoke(structitem,null);
					Vector vector = (Vector) value;
					for	(int j = 0; j < vector.size(); j++)
						{
						Object instanceitem = vector.get(j);
						SdtDynamicHandler instancehandler = new SdtDynamicHandler(instanceitem);
						// Each child receives the columns built so far, so every output row
						// repeats its parent's values.
						row = row + instancehandler.ToXml(true,head);
						}
					}		
				return row;
			
	}
	
	/**
	 * Starts the walk from the root with an empty prefix, and the root adds its own columns.
	 */
	public String ToXml()
	throws 
		ClassNotFoundException,
		InstantiationException,
		NoSuchMethodException,
		IllegalAccessException,
		InvocationTargetException 
	{
		return ToXml(true,"");
	}
	
	/**
	 * Returns this object's SIMPLE columns followed, depth first, by the columns of every nested
	 * SDT object, all flattened into one string.
	 */
	public String GetHeaderXml(String parenthead)
	throws 
		ClassNotFoundException,
		InstantiationException,
		NoSuchMethodException,
		IllegalAccessException,
		InvocationTargetException 
	{
		Vector methods_simple = null;
		Vector methods_sdt = null;
		Method method = null;
		String head = parenthead;
		Object value = null;
		Class returntype = null;
		
		Object structitem = GetStructItem();
		Class objclass = structitem.getClass();
		SdtDynamicHandler.CalculateMethods(objclass);
		methods_simple = (Vector) ((Map) my_methods.get(objclass)).get("SIMPLE");
		for	(int i = 0; i < methods_simple.size(); i++)
			{
			method = (Method) methods_simple.get(i);
			returntype = method.getReturnType();
			value = method.invoke(structitem,null);
			head = head + "<Column ";
			head = head + "name=" + "\'" + method.getName().substring(3) + "\'>";
			head = head + ConvertValueToString(value,returntype).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
			head = head + "</Column>";
			}
		
				methods_sdt = (Vector) ((Map) my_methods.get(objclass)).get("SDT");
				for	(int i = 0; i < methods_sdt.size(); i++)
					{
					method = (Method) methods_sdt.get(i);
					value = method.invoke(structitem,null);
					// Each child starts from an empty prefix, and its columns are appended after
					// the parent's, so the columns appear in the order the getters were found.
					SdtDynamicHandler instancehandler = new SdtDynamicHandler(value);
						head  = head + instancehandler.GetHeaderXml("");					
					}
			
		return head;
	}
	
	/**
	 * Builds a row from a new empty table with an empty name each time it is called.
	 */
	private static DataRow CreateNewDataRow()
	{
		DataTable t = new EmptyDataTable("");
		return t.GetNewRow();
	}
	
	/**
	 * Same walk as GetHeaderXml, but it builds Cell objects with values that are not XML-escaped.
	 * It adds them to the list the caller passed in and returns that same list.
	 */
	public List GetHeader(List parenthead)
		throws
			ClassNotFoundException,
			InstantiationException,
			NoSuchMethodException,
			IllegalAccessException,
			InvocationTargetException
	{
		Vector methods_simple = null;
		Vector methods_sdt = null;
		Method method = null;
		List head = parenthead;
		List headchild = null;
		Object value = null;
		Class returntype = null;
		Cell c = null;
		String name ="";
		String strvalue ="";
		
		Object structitem = GetStructItem();
		Class objclass = structitem.getClass();
		SdtDynamicHandler.CalculateMethods(objclass);
		methods_simple = (Vector) ((Map) my_methods.get(objclass)).get("SIMPLE");
		for	(int i = 0; i < methods_simple.size(); i++)
			{
			method = (Method) methods_simple.get(i);
			returntype = method.getReturnType();
			value = method.invoke(structitem,null);
			name = method.getName().substring(3);
			strvalue = ConvertValueToString(value,returntype);
			c = new Cell(name,strvalue);
			head.add(c);
			}
		
				methods_sdt = (Vector) ((Map) my_methods.get(objclass)).get("SDT");
				for	(int i = 0; i < methods_sdt.size(); i++)
					{
					method = (Method) methods_sdt.get(i);
					value = method.invoke(structitem,null);
					SdtDynamicHandler instancehandler = new SdtDynamicHandler(value);
  					// Each nested object fills a new list, and its cells are then copied to the
  					// end of this level's list.
  					headchild = instancehandler.GetHeader(new ArrayList());				
  					for (int j = 0; j < headchild.size(); j++)
  					{
  						c = (Cell) headchild.get(j);
  						head.add(c);
  					}
  				}
			
		return head;
	}

	
	
	/**
	 * Returns one Row per leaf of the collection tree. Each row holds the columns of every
	 * ancestor followed by its own. If calculateheader is false, this object's columns are left
	 * out because its parent's GetHeaderXml already covered the nested SDT.
	 */
	private String ToXml(boolean calculateheader, String parenthead)
	throws 
		ClassNotFoundException,
		InstantiationException,
		NoSuchMethodException,
		IllegalAccessException,
		InvocationTargetException 
	{
		Vector methods_collection = null;
		Vector methods_sdt = null;
		Method method = null;
		String head = "";
		Object value = null;
		
		Object structitem = GetStructItem();
		Class objclass = structitem.getClass();
		SdtDynamicHandler.CalculateMethods(objclass);
		// GetHeaderXml already includes the columns of nested SDT objects, which is why the SDT
		// loop below passes false.
		if (calculateheader)
		{
		head = parenthead + GetHeaderXml(""); 
		}
		else
		{
		head = parenthead;
		}
		String row = "";
		methods_collection = (Vector) ((Map) my_methods.get(objclass)).get("VECTOR");
		for	(int i = 0; i < methods_collection.size(); i++)
			{
			method = (Method) methods_collection.get(i);
			value = method.invoke(structitem,null);
			Vector vector = (Vector) value;
			for	(int j = 0; j < vector.size(); j++)
				{
				Object instanceitem = vector.get(j);
				SdtDynamicHandler instancehandler = new SdtDynamicHandler(instanceitem);						
				// Example: an order with Id=1 and a Lines vector holding two items with Qty 2 and
				// 5 gives two rows, each with Id followed by Qty.
				row = row + instancehandler.ToXml(true,head);
				}
			}		
		methods_sdt = (Vector) ((Map) my_methods.get(objclass)).get("SDT");
		for	(int i = 0; i < methods_sdt.size(); i++)
		{
					method = (Method) methods_sdt.get(i);
					value = method.invoke(structitem,null);
					SdtDynamicHandler instancehandler = new SdtDynamicHandler(value);						
						// A nested struct adds only the rows that come from its own collections,
						// and those rows carry the parent's prefix.
						row = row +  instancehandler.ToXml(false,head);					
					}
			
		// If no descendant produced a row, a header-building call emits its own single row. A
		// nested SDT call returns "" instead, so the parent's row is not written twice.
		if (row.equals(""))
		{
		if (calculateheader)
			return "<Row>" + head + "</Row>";
		else 
		{
			return "";
			}
		
		}
		else
		return row;
		
	}
	
	/**
	 * Returns the wrapped object as given, not the struct that GetStructItem resolves.
	 */
	public Object GetHandlerInstance()
	{
		return my_sdtitem;
	}
	
	/**
	 * Loads the class by its full name and creates an instance through the no-argument
	 * constructor, falling back as below. If the fallback also fails, its exception is passed on
	 * to the caller.
	 */
	public static SdtDynamicHandler CreateInstance(String sdt_item)
		throws
			ClassNotFoundException,
			NoSuchMethodException,
			InstantiationException,
			IllegalAccessException,
			InvocationTargetException
	{
		Class sdt_class = Class.forName(sdt_item);
		Object sdt_instance = null;
		try 
		{
		sdt_instance = sdt_class.newInstance();
		}
		catch (Exception e)
		{
			//BC Solution, Try to get an instance with one int param
			Class[] parttypes = {int.class};
			// Any exception from newInstance leads here. The constructor that takes one int is
			// called with -1.
			Constructor ct = sdt_class.getConstructor(parttypes);
			Object[] argslist = {new Integer(-1)};
			sdt_instance = ct.newInstance(argslist);
		}
		return new SdtDynamicHandler(sdt_instance);
	}
	

	
	/**
	 * True for the integer and floating-point primitives and their wrappers, for BigDecimal,
	 * BigInteger and Number. It is false for boolean, char, Date, String and any other type.
	 */
	private boolean IsNumericType(Class type)
	{
		if	(	type == int.class )
			{
			return true;
			}
		else
		if	(	type == Integer.class )
			{
			return true;
			}
		else
		if	(	type == short.class )
			{
			return true;
			}
		else
		if	(	type == Short.class)
			{
			return true;
			}
		else
		 if ( type == double.class)        	
	    	{
	    	return true;
	    	} else
		 if( type == Double.class)
	    	{
	    	return true;
	    	} else
		 if ( type == float.class)        	
	    	{
	    	return true;
	    	} else
		 if( type == Float.class)
	    	{
	    	return true;
	    	} else
		 if ( type == BigDecimal.class)        	      		
	    	{
	    	return true;
	    	} else
		 if ( type == BigInteger.class)        	      		
	    	{
	    	return true;
	    	} else
		 if ( type == byte.class )        	       		
	    	{
	    	return true;
	    	} else
		 if ( type == Byte.class )
	    	{
	    	return true;
	    	}     	  else
		 if ( type == long.class )        	       		
	    	{
	    	return true;
	    	} else
		 if ( type == Long.class )
	    	{
	    	return true;
	    	} else
		 if ( type == Number.class)        	       		    
	    	{
	    	return true;
	    	} 
	    else
			{
			return false;
			}
	}
	
	/**
	 * Only double, float and BigDecimal, boxed or not, go to the Data axis; every other type,
	 * including unlisted ones, goes to Row.
	 */
	private QueryFieldFormat GetQueryFieldFormat(Class type)
	{
		if	(	type == int.class )
			{
			return new QueryFieldFormat(QueryElementAxis.Row);
			}
		else
		if	(	type == Integer.class )
			{
			return new QueryFieldFormat(QueryElementAxis.Row);
			}
		else
		if	(	type == short.class )
			{
			return new QueryFieldFormat(QueryElementAxis.Row);
			}
		else
		if	(	type == Short.class)
			{
			return new QueryFieldFormat(QueryElementAxis.Row);
			}
		else
		 if ( type == double.class)        	
	    	{
	    	return new QueryFieldFormat(QueryElementAxis.Data);
	    	} else
		 if( type == Double.class)
	    	{
	    	return new QueryFieldFormat(QueryElementAxis.Data);
	    	} else
		 if ( type == float.class)        	
	    	{
	    	return new QueryFieldFormat(QueryElementAxis.Data);
	    	} else
		 if( type == Float.class)
	    	{
	    	return new QueryFieldFormat(QueryElementAxis.Data);
	    	} else
		 if ( type == BigDecimal.class)        	      		
	    	{
	    	return new QueryFieldFormat(QueryElementAxis.Data);
	    	} else
		 if ( type == BigInteger.class)        	      		
	    	{
	    	return new QueryFieldFormat(QueryElementAxis.Row);
	    	} else
		 if ( type == boolean.class)        	  		
	    {
	    	 return new QueryFieldFormat(QueryElementAxis.Row);
	    } else 		 
		 
		 if ( type == Boolean.class)        	  		
	    {
	    	 return new QueryFieldFormat(QueryElementAxis.Row);
	    	} else
		 if ( type == byte.class )        	       		
	    	{
	    	return new QueryFieldFormat(QueryElementAxis.Row);
	    	} else
		 if ( type == Byte.class )
	    	{
	    	return new QueryFieldFormat(QueryElementAxis.Row);
	    	}     	  else
		 if ( type == long.class )        	       		
	    	{
	    	return new QueryFieldFormat(QueryElementAxis.Row);
	    	} else
		 if ( type == Long.class )
	    	{
	    	return new QueryFieldFormat(QueryElementAxis.Row);
	    	} else
		 if ( type == Number.class)        	       		    
	    	{
	    	return new QueryFieldFormat(QueryElementAxis.Row);
	    	} 
		else
		if ( type == char.class )
		{
			return new QueryFieldFormat(QueryElementAxis.Row);
		} else
		if ( type == java.lang.Character.class )
	{
		return new QueryFieldFormat(QueryElementAxis.Row);
	} else             
	if ( type == java.util.Date.class )
		{
			 return new QueryFieldFormat(QueryElementAxis.Row);
		} else 
		if ( type == java.lang.String.class )
		{
		    return new QueryFieldFormat(QueryElementAxis.Row);
		}
		else
			return new QueryFieldFormat(QueryElementAxis.Row);
	}
	
		
	/**
	 * Builds one QueryField per SIMPLE getter, named after the getter without its "get" prefix.
	 * The result map is keyed by the field's Name.
	 */
	public Map GetFieldListFromSimpleMethods(boolean lastlevel)
		throws
			ClassNotFoundException,
			InstantiationException,
			NoSuchMethodException,
			IllegalAccessException,
			InvocationTargetException
	{
		String fieldname = "";
		boolean isnumerictype = true;
		boolean isgroupby = true;
		QueryFieldFormat fieldformat = null;
		QueryField field = null;
		Method method = null;
		Class returntype = null;
		Map result = new HashMap();

		Object structitem = GetStructItem();
		Class objclass = structitem.getClass();
		SdtDynamicHandler.CalculateMethods(objclass);
		Vector method_simples = (Vector) ((Map) my_methods.get(objclass)).get("SIMPLE");
		for	(int i = 0; i < method_simples.size(); i++)
			{
				method = (Method) method_simples.get(i);
				returntype = method.getReturnType();
				fieldname = method.getName().substring(3);
				isnumerictype = IsNumericType(returntype);
				// Below the last level every field is a groupable Row. Example: at the last level,
				// getPrice returning double gets the Data axis and is not grouped, while getQty
				// returning int stays a grouped Row; both are numeric.
				if ( !lastlevel )
				{
					fieldformat = new QueryFieldFormat(QueryElementAxis.Row);
					isgroupby = true;
				} else 
				{		
					fieldformat = GetQueryFieldFormat(returntype);
					isgroupby = ( fieldformat.getAxis() != QueryElementAxis.Data );
				}
				// The other arguments are fixed: false, empty strings, null and a new
				// QueryFieldOrder are the same for every field.
				field = new QueryField(fieldname,fieldname,fieldname,isnumerictype,isgroupby ,false,"",fieldformat,"",null,new QueryFieldOrder());
			result.put(field.Name,field);	
			}
		return result;
	}
	
	/**
	 * Adds this level's struct class, then descends depth first through each SDT getter's declared
	 * return type, so each class comes before the classes nested inside it.
	 */
	private void GetSdtClassForThisLevel(List result) 
	throws
		ClassNotFoundException,
		InstantiationException,
		NoSuchMethodException,
		IllegalAccessException,
		InvocationTargetException
	{
		Method method = null;
		Class returntype = null;

		Object structitem = GetStructItem();
		Class objclass = structitem.getClass();
		SdtDynamicHandler.CalculateMethods(objclass);
		result.add(structitem.getClass());
		Vector method_sdt = (Vector) ((Map) my_methods.get(objclass)).get("SDT");
		for	(int i = 0; i < method_sdt.size(); i++)
		{
			method = (Method) method_sdt.get(i);
			returntype = method.getReturnType();
			// Builds a new instance from the declared return type instead of invoking the getter,
			// so the walk does not depend on the current values.
			SdtDynamicHandler dynamichandler  = SdtDynamicHandler.CreateInstance(returntype.getName());
			dynamichandler.GetSdtClassForThisLevel(result);
		}
	}
	
	/**
	 * Starts the depth-first class walk with a new list and returns it.
	 */
	public List GetSdtClassForThisLevel() 
	throws 
	ClassNotFoundException,
	InstantiationException,
	NoSuchMethodException,
	IllegalAccessException,
	InvocationTargetException
	{
		List result = new ArrayList();
		GetSdtClassForThisLevel(result);
		return result;
	}
	
	/**
	 * Adds the "StructSdt" prefix to the name and picks, among the matching classes in the
	 * directory, the one with the fewest underscores. For example, "StructSdtOrder" wins over
	 * "StructSdtOrder_Line". If nothing matches, it returns "".
	 */
	public static String GetSDTClassFromSDTName(String directoryname, String sdtname)
	{
	  String sdtclass =	"StructSdt" + sdtname;
	  List relatedclasses = GetAllSdtRelatedClasses(directoryname,sdtclass);
	  String result = GetMinorNext(relatedclasses);
	  return result;
	}
  
	/**
	 * Returns the first name with the fewest underscores; the strict comparison means an earlier
	 * entry wins a tie. An empty list gives "".
	 */
	private static String GetMinorNext(List reledclasses)
	{
		String minstr = "";
		int min = Integer.MAX_VALUE;
		int item = 0;
		for (int i = 0; i < reledclasses.size(); i++)
		{
			// The number of underscores is the length lost when all of them are removed; for
			// example "A_B_C" is 5 - 3 = 2.
			item =  ((String) reledclasses.get(i)).length() - ((String) reledclasses.get(i)).replaceAll("_","").length();
			if (item < min )
			{
				min = item;
				minstr = (String) reledclasses.get(i);
			}
		}
		return minstr;
	}
	
	/**
	 * Repeatedly takes out the name with the fewest underscores, so the result is in ascending
	 * order of underscore count, with ties kept in their original order. The input list is empty
	 * afterwards.
	 */
	public static List OrderRealatedClasses(List relatedclasses)
	{
	List result = new ArrayList();
	while ( relatedclasses.size() > 0)
	{	
		String next = GetMinorNext(relatedclasses);
		// remove(Object) removes only the first equal entry, so repeated names each come out once
		// per occurrence.
		relatedclasses.remove(next);
		result.add(next);
	}
	return result;
	}
	
	/**
	 * Returns class names without the ".class" extension. The exact class is listed first if its
	 * file exists, followed by Struct-prefixed files whose names contain the class name followed
	 * by an underscore.
	 */
	public static List GetAllSdtRelatedClasses(String directory, String sdtoutputclass) 
	{
	  	File dir = new File(directory);
		String[] files = dir.list();
		List result = new ArrayList();
		// The exact name has no underscore after it, so the loop below never adds it a second
		// time.
		File file = new File(directory + "/" +sdtoutputclass + ".class");
		if ( file.exists() )
		{
			result.add(sdtoutputclass);
		}
		for (int i=0; i < files.length; i++)
		{
			// Example: with sdtoutputclass "StructSdtOrder", the file "StructSdtOrder_Line.class"
			// passes every test, while "StructSdtOrderX.class" fails the underscore test.
			if (
				files[i].indexOf(".class") != -1 && 
				files[i].length() > 12 &&
				files[i].substring(0, 6).equals("Struct") &&
				files[i].indexOf(sdtoutputclass+ "_") != -1
				)
			{
				result.add(files[i].replace(".class",""));
			}
		}
		return result;
	}
	
	}
