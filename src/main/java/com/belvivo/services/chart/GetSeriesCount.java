/*
 * Counts the chart series a query produces and returns the count as a string. Execute first reads
 * the object definition and rejects data providers. For a query it parses the requested axes from
 * the URL parameters and loads the query's fields through QueryReader. ChartHelper then splits
 * those fields into categories and series, and the result is the size of the series list.
 */
package com.belvivo.services.chart;

import com.belvivo.exceptions.ExceptionMessages;
import com.belvivo.exceptions.BelviVoException;
import com.belvivo.helpers.ChartHelper;
import com.belvivo.runtime.ObjectReader;
import com.belvivo.runtime.QueryReader;
import com.belvivo.runtime.data.Constants;
import com.belvivo.runtime.data.ObjectType;
import com.belvivo.runtime.data.QueryFormatProperties;
import com.belvivo.runtime.data.UrlParameters;
import com.reverseengineering.ConnectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetSeriesCount
{
	private String my_xmldefconninfo;
	private String my_clientconfigfile;
	private String my_xmlqryfile;
	private String my_xmlobjectfile;
	
	private String my_xmldataproviderfile;
	private UrlParameters my_urlparam;
	
	/**
	 * The other definition file paths are derived from the query file path by swapping the queries
	 * name for the data provider or objects name. replaceAll treats the constant as a regular
	 * expression.
	 */
	public GetSeriesCount(String clientconfigfile, String xmlqryfile , String xmldefconninfo,  UrlParameters urlparam  )
	{
		my_urlparam = urlparam;
		my_xmldefconninfo = xmldefconninfo;
		my_xmlqryfile = xmlqryfile;
		my_clientconfigfile = clientconfigfile;
		my_xmldataproviderfile = my_xmlqryfile.replaceAll( Constants.gxplorerqueriesname, Constants.gxplorerdataprovidersname );
		my_xmlobjectfile = my_xmlqryfile.replaceAll( Constants.gxplorerqueriesname, Constants.gxplorerobjectsname );
	}
	
	public String Execute() throws BelviVoException
	{
		ObjectReader objectreader = new ObjectReader(my_urlparam.Language , my_xmlobjectfile, my_urlparam.QueryKeyIsId , my_urlparam.QueryKey );
		ObjectReader.Result r = objectreader.Read();
		// Charts are only supported for queries, so a data provider fails with a message in the
		// requested language.
		if ( r.ObjectType == ObjectType.DataProvider )
		{
			throw new BelviVoException (ExceptionMessages.DataProviderWithChart( my_urlparam.Language ));
		}
		else
		{
			return ExecuteServiceForQuery();
		}
	}
	
	
	
	private String ExecuteServiceForQuery () throws BelviVoException
	{
		
		List fields = new ArrayList();
		Map alldefinedparameters = new HashMap ();
		ConnectionInfo conninfo = new ConnectionInfo();
		
		Map axisdictionary = new HashMap ();
		List order = new ArrayList();
		// Fills axisdictionary and order from the Axes URL parameter. GetQueryData uses both to
		// place and order the fields.
		UrlParameters.GetQueryFieldFormatList(my_urlparam.Axes, axisdictionary, order);
		
		
		
		try
		{
			
			QueryFormatProperties queryprop = new QueryFormatProperties(false , "" , my_xmlqryfile);
			
			QueryReader qryreader = new QueryReader (my_urlparam.Language ,my_clientconfigfile,  my_xmlqryfile,  my_urlparam.QueryKeyIsId,  my_urlparam.QueryKey, my_xmldefconninfo  );
		
			// This call fills the fields, alldefinedparameters, conninfo and queryprop objects
			// passed to it. Only fields is used afterwards.
			qryreader.GetQueryData(my_urlparam.AllowChangeOrder , axisdictionary, order, fields, alldefinedparameters, conninfo, queryprop );
			
			List categories = new ArrayList();
			List series = new ArrayList();
			ChartHelper.GetCategoriesAndSeries(fields, categories, series);
			
			// For example three fields assigned to series give "3".
			return ( String.valueOf(series.size() ).trim() );
			
		}
		catch (Throwable e )
		{
			throw new BelviVoException ( e.getMessage() );
		}
		
	}
	
}
