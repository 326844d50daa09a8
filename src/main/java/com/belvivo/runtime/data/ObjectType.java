package com.belvivo.runtime.data;

public class ObjectType {
	public static final int Query = 0;
	public static final int DataProvider = 1;
	
	/**
	 * Reads the type attribute of an object, in any case; anything but "DataProvider" is a Query.
	 */
	public static int ConvertFromString(String s)
	{
		// s must not be null. Surrounding spaces are ignored.
		if (s.trim().equalsIgnoreCase("DataProvider"))
			return DataProvider;
		return Query;
	}
}
