/*
 * Order types as int codes 0 to 3, each with its upper-case word at that index.
 */
package com.belvivo.runtime.data;

public class QueryFieldOrderType {
	public static final int DEFAULT = 0;
	public static final int ASCENDING = 1;
	public static final int DESCENDING = 2;
	public static final int CUSTOM = 3;
	
	private static final String[] names = {"DEFAULT", "ASCENDING", "DESCENDING", "CUSTOM"};
	
	public static String ConvertToString(int ordertype)
	{
		// ordertype must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
		return names[ordertype];
	}
	
	//Reads an order word in any case; anything else is DEFAULT
	static int ConvertFromString(String ordertype)
	{
		for (int i = 0; i < names.length; i++)
		{
			// The word is trimmed and its case ignored, so " descending " gives DESCENDING; a null
			// word throws NullPointerException.
			if (names[i].equalsIgnoreCase(ordertype.trim()))
				return i;
		}
		return DEFAULT;
	}
}
