/*
 * Finds the fields of a data provider's output structure by reflection and returns them ordered by
 * axis, either as a list or as pivot-table metadata XML. The constructor resolves the output class
 * from the definition file. GetSdtClassForAllLevels groups the output class and its related
 * classes into numbered levels. GetFieldsMap merges the fields of every class on every level into
 * one map keyed by field name. GetFieldList passes that map, the requested axes and the order to
 * QueryReader.OrderAndUpdateFields, and Execute hands the result to GetMetadataForPivotTable.
 */
package com.belvivo.services.dataprovider;

import com.belvivo.exceptions.BelviVoException;
import com.belvivo.runtime.DataProviderReader;
import com.belvivo.runtime.QueryReader;
import com.belvivo.runtime.data.DataProviderProperties;
import com.belvivo.runtime.data.QueryField;
import com.belvivo.runtime.data.UrlParameters;
import com.belvivo.runtime.dynamicexecution.SdtDynamicHandler;
import com.belvivo.services.pivot.GetMetadataForPivotTable;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetXmlMetaDataFromDataProvider
{
	
	private UrlParameters my_parameters;
	private String my_xmldataproviderfiles;
	private String my_sdtoutput ;
	private String my_classdirectory;
	private Map my_axesdictionary;
	private List my_order;
	private Boolean my_allowchangeorder;
	
	public GetXmlMetaDataFromDataProvider(String xmldataproviderfiles, Map axesdictionary, List order,UrlParameters parameters,  String configinifile, Boolean allowchangeorder) throws BelviVoException
	{
		my_classdirectory = configinifile.replaceAll("client.cfg", "");
		my_parameters = parameters;
		my_axesdictionary = axesdictionary;
		my_order = order;
		my_xmldataproviderfiles = xmldataproviderfiles;
		
		DataProviderReader reader = new DataProviderReader(my_parameters.Language , my_xmldataproviderfiles, my_parameters.QueryKeyIsId, my_parameters.QueryKey );
		DataProviderProperties prop  ;
		prop = reader.Read();
		
		my_sdtoutput = SdtDynamicHandler.GetSDTClassFromSDTName(my_classdirectory,  prop.SdtName );
		
		my_allowchangeorder = allowchangeorder;
		
	}
	
	
	/**
	 * The first field seen under a name is kept and later ones are ignored. Because levels are
	 * merged from 0 upward, a field name on a shallower level wins over the same name deeper down.
	 */
	private void AddElementsToList (Map total, Map addelements)
	{
		
		final Collection values = addelements.values();
		final Iterator it = values.iterator(); 
		QueryField f = null;
		while( it.hasNext() ) {
			f = (QueryField) it.next();
			if (!total.containsKey(f.Name) )
			{
				total.put(f.Name, f);
			}
		}
	}
	
	
	/**
	 * Levels must be keyed by Integer 0 to size-1 without gaps, because get returns null for a
	 * missing key. The flag passed on is true only for the last level, so with three levels only
	 * level 2 gets true.
	 */
	private Map GetFieldsMap(Map levels) throws  ClassNotFoundException, InstantiationException, NoSuchMethodException,IllegalAccessException, InvocationTargetException
	{
		List item = null;
		Map result = new HashMap();
		Map resultlevel = null;
		for ( int i=0 ; i < levels.size() ; i++)
		{
			item = (List)  levels.get(new Integer(i));
			for (int j=0 ; j < item.size() ; j++)
			{
				final SdtDynamicHandler sdthandler =  SdtDynamicHandler.CreateInstance ( ((Class)item.get(j)).getName() );
				resultlevel = sdthandler.GetFieldListFromSimpleMethods( i == (levels.size()-1) );
				AddElementsToList( result, resultlevel );
			}
			
		}
		return result;
		
	}
	
	/**
	 * relatedclasses holds class names while classlevel holds Class objects, so entries are
	 * removed by getName.
	 */
	private void RemoveUsedClassesFromRelatedClasses ( List relatedclasses, List classlevel )
	{
		Class item = null;
		for (int i=0 ; i < classlevel.size() ; i++)
		{
			item = (Class) classlevel.get(i);
			relatedclasses.remove(item.getName());
		}
	}
	
	/**
	 * Level 0 is the output class's own level. Each further pass sorts the remaining related
	 * names, takes the first one, and removes every class on its level. Each pass must remove at
	 * least one remaining name for the loop to end.
	 */
	private Map GetSdtClassForAllLevels() throws  ClassNotFoundException, InstantiationException, NoSuchMethodException,IllegalAccessException, InvocationTargetException
	{
		Map result = new HashMap();
		//Por el nivel 0 entran los hijos de la SDT Output
		List relatedclasses = SdtDynamicHandler.GetAllSdtRelatedClasses ( my_classdirectory, my_sdtoutput);
		int i = 0;
		final SdtDynamicHandler sdthandler = SdtDynamicHandler.CreateInstance(my_sdtoutput);
		List classlevel = sdthandler.GetSdtClassForThisLevel();
		result.put(new Integer(i), classlevel );
		RemoveUsedClassesFromRelatedClasses (relatedclasses, classlevel);
		
		while (relatedclasses.size() > 0)
		{
			i++;
			relatedclasses = SdtDynamicHandler.OrderRealatedClasses( relatedclasses );
			final SdtDynamicHandler sdthandlerchild = SdtDynamicHandler.CreateInstance ( (String) relatedclasses.get(0));
			classlevel = sdthandlerchild.GetSdtClassForThisLevel();
			result.put(new Integer(i), classlevel );
			RemoveUsedClassesFromRelatedClasses (relatedclasses, classlevel);
			
		}
		
		return result;
	}
	
	
	/**
	 * For example two fields give "<Xml><Field><Name>…</Name><Axis>…</Axis></Field>…</Xml>". An
	 * empty list gives "<Xml></Xml>".
	 */
	private String GetXmlMetadata (List fields)
	{
		String result = "<Xml>";
		QueryField f = null;
		for (int i=0 ; i < fields.size() ; i++)
		{
			f = (QueryField)fields.get(i);
			result += "<Field>" + "<Name>" + f.Caption + "</Name>";
			result += "<Axis>" + f.Format.ConvertToString() + "</Axis>" + "</Field>";
		}
		result += "</Xml>";
		return result;
	}
	
	public Map GetFieldsMap() throws ClassNotFoundException, InstantiationException, NoSuchMethodException,IllegalAccessException, InvocationTargetException
	{
		// InitExecution runs before the class walk so that each call starts the reflection
		// handling afresh.
		SdtDynamicHandler.InitExecution();
		final Map alllevelclasses = GetSdtClassForAllLevels();
		final Map fields = GetFieldsMap(alllevelclasses);
		return fields;
	}
	
	/**
	 * The default order follows the HashMap's iteration order, which is unspecified, not the order
	 * the classes declare their fields.
	 */
	private List CalculateDefaultOrderList ( Map fields)
	{
	
		List result = new ArrayList();
		Collection set = fields.values();
		Iterator it = set.iterator(); 
		QueryField f = null;
		while (it.hasNext()  ) {
			f = (QueryField) it.next();
			result.add( f );
		}
		return result;
	}
	
	public List GetFieldList() throws ClassNotFoundException, InstantiationException, NoSuchMethodException,IllegalAccessException, InvocationTargetException
	{
		
		final Map fieldsdictionary = GetFieldsMap();
		List result = new ArrayList ();
		
		final List fieldsDefaultOrder =  CalculateDefaultOrderList ( fieldsdictionary );
		
		// result starts empty and is filled by this call from the requested axes and order, with
		// fieldsDefaultOrder used as the fallback order.
		QueryReader.OrderAndUpdateFields(my_allowchangeorder , false, my_axesdictionary, my_order, fieldsdictionary, fieldsDefaultOrder, result );
	
		return result;
	}
	
	
	public String Execute() throws BelviVoException
	{
		try
		{
			List fields = GetFieldList();
			// Any exception from discovery or XML building becomes a BelviVoException carrying
			// only its message.
			String xml = GetMetadataForPivotTable.GetXmlQueryMetadatos(null, my_parameters, fields);
			return xml;
		}
		catch (Exception e)
		{
			throw new BelviVoException ( e.getMessage() );
		}
	}
}
