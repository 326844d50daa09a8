/*
 * Builds pivot table metadata as XML, an OLAPCube that lists each query field as a measure or a
 * dimension. Execute routes requests the same way as the data service: data provider objects go to
 * the data provider metadata service, and everything else goes through the query reader. For
 * queries, GetQueryData fills the field list, which GetXmlQueryMetadatos turns into OLAPMeasure
 * and OLAPDimension elements. When the query has a default format properties file, that file's
 * text is returned instead. No SQL is run here, because only the query definition is read.
 */
package com.belvivo.services.pivot;

import com.belvivo.exceptions.BelviVoException;
import com.belvivo.io.TextFileReader;
import com.belvivo.runtime.ObjectReader;
import com.belvivo.runtime.PictureManager;
import com.belvivo.runtime.QueryReader;
import com.belvivo.runtime.data.Constants;
import com.belvivo.runtime.data.ObjectType;
import com.belvivo.runtime.data.QueryElementAxis;
import com.belvivo.runtime.data.QueryField;
import com.belvivo.runtime.data.QueryFieldOrderType;
import com.belvivo.runtime.data.QueryFormatProperties;
import com.belvivo.runtime.data.UrlParameters;
import com.belvivo.services.dataprovider.GetXmlMetaDataFromDataProvider;
import com.reverseengineering.ConnectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetMetadataForPivotTable {

  private String my_xmlqryfile;
  
  private String my_xmldefconninfo;
  private UrlParameters my_urlparam;
  private String my_clientconfigfile;
  
  private String my_xmlobjectfile;
  private String my_xmldataproviderfile;

  public GetMetadataForPivotTable(String clientconfigfile, String xmlqryfile, String xmldefconninfo, UrlParameters urlparams) {
    
	this.my_urlparam = urlparams;	  
	  
    this.my_xmldefconninfo = xmldefconninfo;    
	    
    this.my_xmlqryfile = xmlqryfile;
    this.my_clientconfigfile = clientconfigfile;

    // Both paths are derived by regex replacement of the queries name in the query file path, and
    // every match is replaced.
    this.my_xmldataproviderfile = this.my_xmlqryfile.replaceAll(Constants.gxplorerqueriesname,Constants.gxplorerdataprovidersname);
    this.my_xmlobjectfile = this.my_xmlqryfile.replaceAll(Constants.gxplorerqueriesname,Constants.gxplorerobjectsname);
  }  

  /**
   * When queryprop reports default format properties, the named file's text is returned and fields
   * is ignored. A null queryprop, or one without defaults, falls back to generating XML from the
   * fields and the URL's Language, Pivoteable and Stateful values.
   */
  public static String GetXmlQueryMetadatos(QueryFormatProperties queryprop,UrlParameters urlparams,List fields)
  {
	if (queryprop != null && queryprop.ExistDefaultFormatProperties) {
	       return TextFileReader.Read(queryprop.GetDefaultFormatPropertiesXmlName());
	}
	  
	return GetXmlQueryMetadatos(urlparams.Language,fields,urlparams.Pivoteable,urlparams.Stateful);
  }
  
  
  /**
   * Builds the cube by string concatenation in field order and skips fields on the None axis.
   * Data-axis fields become measures only when pivoteable. Every other field becomes a dimension,
   * including data-axis fields when the query is not pivoteable.
   */
  private static String GetXmlQueryMetadatos(String language,List fields, boolean pivoteable,boolean stateful)
  {
	  String xml = "";
	  // For example, stateful=false yields <OLAPCube format="compact" forceDefaultView="yes">.
	  xml += "<OLAPCube format=\"compact\"" + ((stateful) ? "" : " forceDefaultView=\"yes\"") + '>';

	  // This refers to the same list, not a copy, so iteration follows the order of fields.
	  List orderfields=fields;
	  String summarize;
	  String defaultPosition;
	  String validPositions;
	  String strorder="";
	  String datafield;
	  String align;
	  String format;
		  
	  for (Iterator iterator=orderfields.iterator();iterator.hasNext();)
      {
		  QueryField f = (QueryField)iterator.next();
      
		  datafield = f.Caption;
		  // The summarize value is the same for every field, because only pivoteable decides it.
		  summarize = (pivoteable) ? "yes" : "no";          
		  align = (f.IsNumerictype) ? "right" : "left";
		  format = PictureManager.ConvertGxPictureToPivotPicture(language,f);
      
		  // For example, a numeric data-axis field in a pivoteable query becomes a right-aligned
		  // measure whose default aggregator is sum.
		  if (f.Format.getAxis() == QueryElementAxis.Data && pivoteable)
		  {
			  String defaultAggregation = "sum";
			  String validAggregations = "sum;avg;count;min;max";
      
			  xml += "<OLAPMeasure name=\"" + f.Caption.replaceAll("\"", "&quot;") + '"';
			  xml += " displayName=" + '"' + f.Title.replaceAll("\"", "&quot;") + '"';
			  xml += " description=" + '"' + f.Caption.replaceAll("\"", "&quot;") + '"';
			  xml += " dataField=" + '"' + datafield.replaceAll("\"", "&quot;") + '"';
			  xml += " defaultAggregator=" + '"' + defaultAggregation + '"';
			  xml += " validAggregators=" + '"' + validAggregations + '"';
			  xml += " align=" + '"' + align + '"';
			  xml += " format=" + '"' + format + '"';
			  // Measures always carry order asc and hidden no, and only dimensions take the
			  // field's own sort order.
			  xml += " order=" + '"' + "asc" + '"';
			  xml += " summarize=" + '"' + summarize + '"';
			  xml += " hidden=" + '"' + "no" + '"';
			  xml += "/>";
		  }
		  else if (f.Format.getAxis() != QueryElementAxis.None)
		  {        	  
        	  // Pivoteable dimensions start at the position given by the field's format and may
        	  // move among filters, rows and columns; otherwise each one is fixed to rows.
        	  if (pivoteable)
        	  {
        		  defaultPosition = f.Format.ConvertToString();
        		  validPositions = "filters;rows;columns";
        	  }
        	  else 
        	  {
        		  defaultPosition = "rows";
        		  validPositions = "rows";
        	  }	
        	  
              // A DEFAULT order type is written as ASCENDING, and any other type as its converted
              // name.
              strorder="ASCENDING";
              if (f.Order.OrderType!=QueryFieldOrderType.DEFAULT) {
                  strorder=QueryFieldOrderType.ConvertToString(f.Order.OrderType);
              }
      	

        	  xml += "<OLAPDimension name=\"" + f.Caption.replaceAll("\"", "&quot;") + '"';
        	  xml += " displayName=" + '"' + f.Title.replaceAll("\"", "&quot;") + '"';
        	  xml += " description=" + '"' + f.Caption.replaceAll("\"", "&quot;") + '"';
        	  xml += " dataField=" + '"' + datafield.replaceAll("\"", "&quot;") + '"';
        	  xml += " defaultPosition=" + '"' + defaultPosition + '"';
        	  xml += " validPositions=" + '"' + validPositions + '"';
        	  xml += " align=" + '"' + align + '"';
        	  xml += " format=" + '"' + format + '"';
        	  xml += " order=" + '"' + strorder + '"';
        	  xml += " summarize=" + '"' + summarize + '"';
        	  xml += " hidden=" + '"' + "no" + '"';
        	  xml += "/>";
      	
        	  // A custom order adds a customOrder element right after the dimension, with one
        	  // Value for each entry of f.Order.Values in iteration order.
        	  if (f.Order.OrderType==QueryFieldOrderType.CUSTOM)
            	  {
                      xml += "<customOrder>";
                      for (Iterator it=f.Order.Values.iterator();it.hasNext();)
                      {
                    	  String val=(String)it.next();
                          xml += "<Value>" + val + "</Value>";
                      }
                      xml += "</customOrder>";
                  }
		  }
	  }
	  xml += "</OLAPCube>";
	  
	  return xml;
  }

  /**
   * The routing matches the data service, but the data provider branch also receives
   * AllowChangeOrder as a separate argument.
   */
  public String Execute() throws BelviVoException {
      Map axisdictionary=new HashMap();
      List order=new ArrayList();
      
      UrlParameters.GetQueryFieldFormatList(my_urlparam.Axes, axisdictionary, order);
      
      ObjectReader objectreader = new ObjectReader(
    		  my_urlparam.Language, 
    		  this.my_xmlobjectfile, 
    		  this.my_urlparam.QueryKeyIsId, 
    		  this.my_urlparam.QueryKey);      
      ObjectReader.Result result = objectreader.Read();
      
      if (result.ObjectType==ObjectType.DataProvider) {
    	  GetXmlMetaDataFromDataProvider service = new GetXmlMetaDataFromDataProvider(
    			  this.my_xmldataproviderfile, 
    			  axisdictionary,
    			  order,
    			  this.my_urlparam,
    			  this.my_clientconfigfile,
    			  my_urlparam.AllowChangeOrder);
    	  return service.Execute();
      }
      else {
    	  return this.ExecuteServiceForQuery(axisdictionary, order);
      }
  }

  /**
   * GetQueryData fills fields as a side effect and its returned SELECT text is discarded, so no
   * connection is opened here.
   */
  private String ExecuteServiceForQuery(Map axisdictionary,List order) throws BelviVoException {      
      List fields=new ArrayList();
      Map alldefinedparameters=new HashMap();
      
      ConnectionInfo conninfo=new ConnectionInfo();

      try
      {
          QueryFormatProperties queryprop = new QueryFormatProperties(false, "", this.my_xmlqryfile);
      
          QueryReader qryreader=new QueryReader(
                          this.my_urlparam.Language,
                          this.my_clientconfigfile,
                          this.my_xmlqryfile,
                          this.my_urlparam.QueryKeyIsId,
                          this.my_urlparam.QueryKey,
                          this.my_xmldefconninfo);
      
              qryreader.GetQueryData(
                          this.my_urlparam.AllowChangeOrder,
                          axisdictionary,
                          order,
                          fields,
                          alldefinedparameters,
                          conninfo,
                          queryprop);
              // queryprop is the same instance passed to GetQueryData, so its state after that
              // call decides whether stored or generated XML is returned.
              String xmlresult=GetXmlQueryMetadatos(queryprop,this.my_urlparam,fields);
              return xmlresult;
          
      } catch (Throwable e) {
          // Every failure is rewrapped as a BelviVoException with only the original message.
          throw new BelviVoException(e.getMessage());
      }      
  }
}
