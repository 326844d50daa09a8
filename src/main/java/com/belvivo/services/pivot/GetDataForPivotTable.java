/*
 * Builds the row data for a pivot table as an XML string. Execute parses the requested axes from
 * the URL parameters and reads the object definition. A data provider object is handed to the data
 * provider service. Any other object is read as a query to get its SQL, field list, parameters and
 * connection info, then run over JDBC, with each row written as a Row of Column elements under
 * OLAPData. The instance keeps only the file paths and URL parameters set in the constructor, and
 * each call builds its own reader, connection and collections.
 */
package com.belvivo.services.pivot;

import com.belvivo.exceptions.BelviVoException;
import com.belvivo.helpers.DateTimeHelper;
import com.belvivo.runtime.ExecuteQuery;
import com.belvivo.runtime.ObjectReader;
import com.belvivo.runtime.QueryReader;
import com.belvivo.runtime.data.Constants;
import com.belvivo.runtime.data.ObjectType;
import com.belvivo.runtime.data.QueryField;
import com.belvivo.runtime.data.QueryFormatProperties;
import com.belvivo.runtime.data.UrlParameters;
import com.belvivo.services.dataprovider.GetXmlDataFromDataProvider;
import com.reverseengineering.ConnectionInfo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetDataForPivotTable {

  private String my_xmlqryfile;
  
  private String my_xmlobjectfile;
  private String my_xmldataproviderfile;
  private String my_xmldefconninfo;
  private String my_clientconfigfile;

  private UrlParameters my_urlparam;

  public GetDataForPivotTable(String clientconfigfile, String xmlqryfile, String xmldefconninfo, UrlParameters urlparams)
    {
	  this.my_urlparam = urlparams;	  
	  
	  this.my_xmldefconninfo = xmldefconninfo;    
	    
	  this.my_xmlqryfile = xmlqryfile;
	  this.my_clientconfigfile = clientconfigfile;
	    
	  // replaceAll treats the constant as a regular expression and replaces every match, so the
	  // data provider and object paths differ from the query path only where that name occurs.
	  this.my_xmldataproviderfile = this.my_xmlqryfile.replaceAll(Constants.gxplorerqueriesname,Constants.gxplorerdataprovidersname);
      this.my_xmlobjectfile = this.my_xmlqryfile.replaceAll(Constants.gxplorerqueriesname,Constants.gxplorerobjectsname);
    }  

  /**
   * Runs a query-type object. GetQueryData fills fields, alldefinedparameters and conninfo as
   * out-parameters and returns the SELECT text, which is then executed and serialized.
   */
  private String ExecuteServiceForQuery(Map axesdictionary,List order) throws BelviVoException {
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
      
          String select=qryreader.GetQueryData(
        		  this.my_urlparam.AllowChangeOrder,        		  
        		  axesdictionary,
        		  order,                                      
                  fields,
                  alldefinedparameters,                                      
                  conninfo,
                  queryprop); 		 
          
          // Client date and time preferences are read here, after the query definition and before
          // any row is formatted in GetXmlData.
          DateTimeHelper.ReadPreferences(this.my_clientconfigfile);
      
          // Values from the URL's parameter string are applied to the map GetQueryData filled, and
          // that map is what CreateResultSet receives below.
          UrlParameters.ReplaceQueryParametersValues(this.my_urlparam.QueryParameterStr, alldefinedparameters);      
      
          ExecuteQuery execute = new ExecuteQuery(conninfo);
          execute.OpenConnection();
          try
          {
              ResultSet rs = execute.CreateResultSet(select, alldefinedparameters);                        
              String xmlresult=GetXmlData(rs,fields);    
              // The connection is closed here on success, or in the catch below on any failure;
              // that catch rethrows so the outer handler can wrap the error.
              execute.CloseConnection();
              return xmlresult;
          }
          catch (Throwable e)
          {
              execute.CloseConnection();
              throw e;
          }
        
      } catch (Throwable e) {
          // Every failure, including runtime errors, leaves as a BelviVoException carrying only
          // the message text, so the original type and stack trace are lost.
          throw new BelviVoException(e.getMessage());
      }  
  } 
  
  /**
   * The Axes parameter is parsed into an axis dictionary and an order list, and both branches
   * receive these unchanged.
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
      
      // Data providers are served from the derived data provider file, and every other object type
      // takes the query path.
      if (result.ObjectType==ObjectType.DataProvider) {
    	  GetXmlDataFromDataProvider service = new GetXmlDataFromDataProvider(
    			  this.my_xmldataproviderfile, 
    			  axisdictionary,
    			  order,
    			  this.my_urlparam,
    			  this.my_clientconfigfile);
    	  return service.Execute();
      }
      else {
    	  return this.ExecuteServiceForQuery(axisdictionary, order);
      }
  }
	
  /**
   * Column i of the result set is paired with fields entry i-1, and its value is read by that
   * field's Ordinal, so fields must hold at least as many entries as the result set has columns.
   */
  private static String GetXmlData(ResultSet rs, List fields) throws SQLException {
    StringBuffer xmlresult=new StringBuffer();
     xmlresult.append("<OLAPData format=\"jdbc\">");
     xmlresult.append("<ResultSetData>");
    ResultSetMetaData rsmd=rs.getMetaData();
    int columnscount = rsmd.getColumnCount();
    
    String columnname = "";
    String value = "";

    while (rs.next()) {
      xmlresult.append("<Row>");                       
      for (int i = 1; i <= columnscount; i++) {            
        QueryField qf = (QueryField)fields.get(i-1);            
        // Only double quotes are escaped in the name because it is placed inside an attribute
        // value.
        columnname = qf.Caption.replaceAll("\"","&quot;");
        value = rs.getString(qf.Ordinal);            
        value =qf.FormatValue(value);

        // The year 1000 is used as an empty date value
        if (qf.Type.equals("System.DateTime")) {
      	  // A formatted value such as 01-01-1000 matches the second pattern and is emitted as an
      	  // empty Column.
      	  if (value.contains("1000-01-01") || 
      		  value.contains("01-01-1000") || 
      		  value.contains("01-1000-01")) 
      	  {
                value="";
           }            
        }
        // Ampersands and angle brackets are escaped so a value cannot open an entity or a tag
        // inside the Column element.
        value = value.replaceAll("&","&amp;");
        value = value.replaceAll("<","&lt;");
	    value = value.replaceAll(">","&gt;");

        // For example, caption Sales and value 5 produce <Column name="Sales">5</Column>.
        xmlresult.append("<Column name=\"" + columnname + '"'  + '>' + value + "</Column>");
                    
      }
      xmlresult.append("</Row>");
    }
    xmlresult.append("</ResultSetData>");
    xmlresult.append("</OLAPData>");
    return xmlresult.toString();
  }  

   
}
