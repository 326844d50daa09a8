/*
 * Counts the fields a data provider places on the Data axis and returns the count as a string. The
 * constructor reads the data provider definition at once, so a bad definition fails at
 * construction. Execute parses the requested axes, lets GetXmlMetaDataFromDataProvider discover
 * and order the fields of the output structure, and counts those marked as Data.
 */
package com.belvivo.services.dataprovider;

import com.belvivo.exceptions.BelviVoException;
import com.belvivo.runtime.DataProviderReader;
import com.belvivo.runtime.data.DataProviderProperties;
import com.belvivo.runtime.data.QueryElementAxis;
import com.belvivo.runtime.data.QueryField;
import com.belvivo.runtime.data.UrlParameters;
import com.belvivo.runtime.dynamicexecution.SdtDynamicHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetSeriesCountFromDataProvider
{
	
	private UrlParameters my_parameters;
	private String my_dataproviderxmlfile;
	private String my_sdtoutput ;
	private String my_classdirectory;
	private Boolean my_allowchangeorder;
	
	public GetSeriesCountFromDataProvider(String xmldataproviderfiles, UrlParameters parameters,  String configinifile, Boolean allowchangeorder) throws BelviVoException
	{
		// The class directory is the config path with "client.cfg" removed, for example
		// "/app/cfg/client.cfg" gives "/app/cfg/".
		my_classdirectory = configinifile.replaceAll("client.cfg", "");
		my_parameters = parameters;
		my_dataproviderxmlfile = xmldataproviderfiles;
		
		DataProviderReader reader = new DataProviderReader(my_parameters.Language , my_dataproviderxmlfile, my_parameters.QueryKeyIsId, my_parameters.QueryKey );
		DataProviderProperties prop  ;
		prop = reader.Read();
		my_sdtoutput = SdtDynamicHandler.GetSDTClassFromSDTName(my_classdirectory,  prop.SdtName );
		
		my_allowchangeorder = allowchangeorder;
	}
	
	/**
	 * For example fields on Rows, Columns, Data and Data give "2". An empty list gives "0".
	 */
	private String GetSeriesCount (List fields)
	{
		int seriescount = 0;
		QueryField f = null;
		for (int i=0 ; i < fields.size() ; i++)
		{
			f = (QueryField)fields.get(i);
			if ( 
				( f.Format.getAxis() == QueryElementAxis.Data )
			)
			{
				seriescount++;
				
			}
		}
		return String.valueOf(seriescount ).trim();
	}
	
	
	public String Execute() throws BelviVoException
	{
		try
		{
			Map axesdictionary = new HashMap();
			List order = new ArrayList();
			UrlParameters.GetQueryFieldFormatList(my_parameters.Axes, axesdictionary, order);
			GetXmlMetaDataFromDataProvider metadataprovider ;
			// This builds a second reader that reads the same definition file again in its own
			// constructor.
			metadataprovider = new GetXmlMetaDataFromDataProvider (my_dataproviderxmlfile, axesdictionary, order, my_parameters, my_classdirectory, my_allowchangeorder );
			
			List fields = metadataprovider.GetFieldList();
			return GetSeriesCount ( fields );
		}
		catch (Exception e)
		{
			throw new BelviVoException ( e.getMessage() );
		}
	}
}
