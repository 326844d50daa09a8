/*
 * Holds a query's name and whether its default format-properties file exists, which it locates
 * beside the queries file.
 */
package com.belvivo.runtime.data;

import java.io.File;

public class QueryFormatProperties {
	public boolean ExistDefaultFormatProperties;
	public String Name;
	private String my_xmlqryfile;
	
	public QueryFormatProperties(boolean exists, String name, String xmlqryfile)
	{
		ExistDefaultFormatProperties = exists;
		Name = name;
		my_xmlqryfile = xmlqryfile;
	}
	
	/**
	 * The file "<Name>FormatProperties.xml" in the folder of the queries file.
	 */
	public String GetDefaultFormatPropertiesXmlName()
	{
		// Example: queries file "conf/BelviVoQueries.xml" and Name "Sales" give "<working
		// dir>/conf/SalesFormatProperties.xml".
		return new File(new File(my_xmlqryfile).getAbsoluteFile().getParentFile(), Name + "FormatProperties.xml").getPath();
	}
}
