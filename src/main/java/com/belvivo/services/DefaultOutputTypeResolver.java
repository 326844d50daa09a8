/*
 * Reads the object definition for the requested query key and turns its OutputType into a short
 * output name, with "PivotTable" used for a blank value or any failure.
 */
package com.belvivo.services;

import com.belvivo.runtime.ObjectReader;
import com.belvivo.runtime.data.UrlParameters;

public class DefaultOutputTypeResolver
{
			
	private String my_xmlobjectfile;
	private UrlParameters my_urlparam;
	
	public DefaultOutputTypeResolver ( String objqryfile  , UrlParameters urlparams )
	{
		my_urlparam = urlparams;
		my_xmlobjectfile = objqryfile;	
	}
	
	public String Execute( )
	{
		
		try
		{
			ObjectReader objectreader = new ObjectReader(my_urlparam.Language , my_xmlobjectfile, my_urlparam.QueryKeyIsId , my_urlparam.QueryKey );
			ObjectReader.Result r = objectreader.Read();
			String rslt = r.OutputType;
			// A null OutputType throws here, and the catch below also turns that into
			// "PivotTable".
			if (rslt.trim().equals("") ) 
			{
				return "PivotTable";
				
			}
			else if (rslt.indexOf("OutputTypeChart") != -1) 
			{
				return rslt.replaceAll("OutputTypeChart", "").trim();
			}
			else if ( rslt.indexOf("OutputType") != -1)
			{
				return rslt.replaceAll("OutputType", "").trim();
			}
			else
			{
				return rslt;
			}
		}
		catch (Exception e )
		{
			return "PivotTable";
		}
	}
}
