package com.belvivo.services.dataprovider;

import com.belvivo.exceptions.BelviVoException;
import com.belvivo.runtime.DataProviderReader;
import com.belvivo.runtime.data.DataProviderProperties;
import com.belvivo.runtime.data.UrlParameters;
import com.belvivo.runtime.dynamicexecution.DataProviderDynamicHandler;
import com.belvivo.runtime.dynamicexecution.SdtDynamicHandler;

import java.util.List;
import java.util.Map;

public class GetXmlDataFromDataProvider
{
	
	private UrlParameters my_parameters;
	private String my_dataproviderxmlfile;
	private String my_sdtoutput ;
	private String my_clientconfigfile;
	private Map my_axesdictionary;
	private List my_order;
	private String my_dataprovider;
	
	/**
	 * Resolves the data provider class from its name and the output SDT class, both read from the
	 * definition file; both are resolved once here and reused by Execute.
	 */
	public GetXmlDataFromDataProvider( String xmldataproviderfiles, Map axesdictionary, List order,  UrlParameters parameters, String clientconfiini  ) throws BelviVoException
	{
		my_axesdictionary = axesdictionary;
		my_order = order;
		// Strips "client.cfg" to get the directory where the generated classes are looked up.
		String classdirectory = clientconfiini.replaceAll("client.cfg", "");

		my_clientconfigfile = clientconfiini;
		my_parameters = parameters;
		
		my_dataproviderxmlfile = xmldataproviderfiles;
		
		DataProviderReader reader = new DataProviderReader(my_parameters.Language , my_dataproviderxmlfile, my_parameters.QueryKeyIsId , my_parameters.QueryKey );
		DataProviderProperties prop  ;
		prop = reader.Read();
		my_dataprovider = DataProviderDynamicHandler.GetDataProviderClassFromDataProviderName(classdirectory, prop.Name );
		my_sdtoutput = SdtDynamicHandler.GetSDTClassFromSDTName(classdirectory,  prop.SdtName );
		
	
	}
	
	
	/**
	 * Returns the data provider output as XML; any failure becomes a BelviVoException carrying
	 * only the message.
	 */
	public String Execute() throws BelviVoException
	{
		try
		{
			return DataProviderDynamicHandler.GetXmlData(my_parameters, my_clientconfigfile, my_dataprovider, my_sdtoutput);
		}
		catch (Exception e)
		{
			throw new BelviVoException ( e.getMessage() );
		}
	}
}
