/*
 * Builds the XML document a chart component draws from: it loads a saved query definition, runs
 * its SQL with parameter values taken from the URL, and turns the rows into a graph element. One
 * series field produces set entries; any other number produces categories and dataset entries.
 * Execute splits the query fields into category and series fields. If any category field has an
 * order other than DEFAULT, the rows are first copied into a DataTable and re-sequenced; otherwise
 * the ResultSet is streamed straight into the builders, each of which has a ResultSet overload and
 * a DataRow-list overload with the same logic. Axis limits come from the observed minimum and
 * maximum, passed through CenterValues and CalculateNiceSteps. Colors come from the field's own
 * color, a per-value color list or a fixed palette, and the ValueColorList's dictionary is loaded
 * on first lookup and reused.
 */
package com.belvivo.services.chart;

import com.belvivo.exceptions.ExceptionMessages;
import com.belvivo.exceptions.BelviVoException;
import com.belvivo.helpers.ChartHelper;
import com.belvivo.helpers.DateTimeHelper;
import com.belvivo.runtime.ChartSortValue;
import com.belvivo.runtime.ChartValuesComparator;
import com.belvivo.runtime.ExecuteQuery;
import com.belvivo.runtime.ObjectReader;
import com.belvivo.runtime.PictureManager;
import com.belvivo.runtime.QueryReader;
import com.belvivo.runtime.data.Constants;
import com.belvivo.runtime.data.ObjectType;
import com.belvivo.runtime.data.QueryField;
import com.belvivo.runtime.data.QueryFieldOrderType;
import com.belvivo.runtime.data.QueryFormatProperties;
import com.belvivo.runtime.data.UrlParameters;
import com.belvivo.runtime.data.ValueColor;
import com.belvivo.runtime.data.ValueColorList;
import com.reverseengineering.ConnectionInfo;
import com.reverseengineering.database.DataRow;
import com.reverseengineering.database.DataTable;
import com.reverseengineering.database.EmptyDataTable;

import java.awt.Color;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetDataForChart{
	/**
	 * Path of the query definition file; the object and data provider file paths below are derived
	 * from it.
	 */
	private String my_xmlqryfile;
	private String my_xmldefconninfo;
	private UrlParameters my_urlparam;
	private String my_clientconfigfile;
	private String my_xmlobjectfile;
	private String my_xmldataproviderfile;
	/**
	 * Stores the inputs and derives two sibling file paths by replacing
	 * Constants.gxplorerqueriesname inside the query file path. String.replaceAll treats that
	 * constant as a regular expression, so any regex metacharacters in it take effect; when it
	 * does not occur, both derived paths equal the query path.
	 */
	public GetDataForChart(String clientconfigfile, String xmlqryfile, String xmldefconninfo, UrlParameters urlparam)
	{
		my_urlparam=urlparam;
		my_xmldefconninfo=xmldefconninfo;
		my_xmlqryfile=xmlqryfile;
		my_clientconfigfile=clientconfigfile;
		my_xmldataproviderfile=my_xmlqryfile.replaceAll(Constants.gxplorerqueriesname, Constants.gxplorerdataprovidersname);
		my_xmlobjectfile=my_xmlqryfile.replaceAll(Constants.gxplorerqueriesname, Constants.gxplorerobjectsname);
	}
	/**
	 * Runs the whole pipeline and returns the chart XML with a byte order mark in front. The
	 * connection is opened only after the query definition, parameters and connection info are
	 * read. It is closed in the finally block after the XML string is fully built, so rows are
	 * never read from a closed connection. Every failure, including the DataProvider rejection, is
	 * rethrown as a BelviVoException that carries only the original message.
	 */
	public String Execute() throws BelviVoException
	{
		List fields= new ArrayList(); //LIST OF QUERYFIELD.
		Map alldefinedparameters=new HashMap(); //DICTIONARY<NAME,PARAMETER>
		ConnectionInfo conninfo=new ConnectionInfo();
		Map axisdictionary= new HashMap(); //DICTIONARY<ORDINAL,FORMATLIST>
		List order= new ArrayList();  //ORDINAL TO USE FOR ORDER FORMAT LIST.
		// Fills axisdictionary (ordinal to format list) and order from the URL axes string; both
		// are then handed to GetQueryData.
		UrlParameters.GetQueryFieldFormatList(my_urlparam.Axes, axisdictionary, order);
		ValueColorList valuecolorlist=UrlParameters.getColorValuesList(my_urlparam.ColorList);
		try
		{
			ObjectReader objectreader= new ObjectReader(my_urlparam.Language, my_xmlobjectfile, my_urlparam.QueryKeyIsId, my_urlparam.QueryKey);
			ObjectReader.Result r=objectreader.Read();
			// Objects of type DataProvider are refused here; the outer catch rewraps this
			// exception with the same message.
			if (r.ObjectType==ObjectType.DataProvider)
				throw  new BelviVoException(ExceptionMessages.DataProviderWithChart(my_urlparam.Language));
			QueryFormatProperties queryprop= new QueryFormatProperties(false,"",my_xmlqryfile );
			QueryReader qryreader=new QueryReader(my_urlparam.Language,my_clientconfigfile, my_xmlqryfile, my_urlparam.QueryKeyIsId, my_urlparam.QueryKey, my_xmldefconninfo);
			// Returns the SQL text. The empty fields list, parameter map, connection info and
			// format properties passed in are the ones every later line reads from.
			String select=qryreader.GetQueryData(my_urlparam.AllowChangeOrder, axisdictionary, order,  fields, alldefinedparameters, conninfo, queryprop);
			DateTimeHelper.ReadPreferences(my_clientconfigfile);
			// Overwrites the defined parameters with the values given in the URL string before the
			// statement is created, so the query runs with the caller's values.
			UrlParameters.ReplaceQueryParametersValues(my_urlparam.QueryParameterStr, alldefinedparameters);
			ExecuteQuery execute=new ExecuteQuery(conninfo);
			execute.OpenConnection();
			try 
			{							
				String xmlresult="";
				ResultSet rs=execute.CreateResultSet(select, alldefinedparameters);
				List categories=new ArrayList(); //QueryField
				List series=new ArrayList();	//QueryField
				// Splits fields into category and series QueryFields; GetQueryChartData repeats
				// the same split on the same fields list.
				ChartHelper.GetCategoriesAndSeries(fields, categories, series);
				// A category with a non-DEFAULT order forces all rows to be buffered and
				// re-sequenced in memory; otherwise the ResultSet is consumed once, in the order
				// the database returns it.
				if (HaveOrderDataSet(categories))
				{
					List orderds=OrderResultSet(rs, categories, series);
					xmlresult=GetQueryChartData(my_urlparam.Language,valuecolorlist, queryprop, fields, orderds, my_urlparam);
				}
				else
					xmlresult=GetQueryChartData(my_urlparam.Language,valuecolorlist, queryprop, fields, rs, my_urlparam);
				return xmlresult;
			}
			finally
			{
				execute.CloseConnection();
			}
		}
		catch  (Throwable e){
			// getMessage can be null for some throwables, and neither the cause nor the stack
			// trace is kept.
			throw new BelviVoException(e.getMessage());
		}
				
	}
	/**
	 * Joins trimmed field titles with ", ", and an empty collection gives "". The separator test
	 * checks for an empty result, so a leading title that trims to empty makes the next title
	 * appear without a separator.
	 */
	private static String GetCaption(List collection) //COLLECTION<QUERYFIELD>
	{
		String result="";
		Iterator iter=collection.iterator();
		while (iter.hasNext())
		{
			QueryField qf=(QueryField)iter.next();
			if (result.equals(""))
				result=result+qf.Title.trim();
			else
				result=result+", "+qf.Title.trim();
		}
		return result;
	}
	/**
	 * Fixed palette of 36 six-digit hex colors, used when neither the field nor the color list
	 * supplies one. Callers index it by row for single-series points and by column for series.
	 */
	private static String GetColor(int index)
	{
		String[] arr={
				"AFD8F8",
				"F6BD0F",
				"8BBA00",
				"FF8E46",
				"008E8E",
				"D64646",
				"8E468E",
				"588526",
				"B3AA00",
				"008ED6",
				"9D080D",
				"A186BE",
				
				"AFC7F8",
				"F6F30F",
				"60BA00",
				"FFB946",
				"006D8E",
				"D66846",
				"8E467D",
				"428526",
				"92B300",
				"005BD6",
				"9D2608",
				"AE86BE",
				
				"AFB6F8",
				"C2F60F",
				"34BA00",
				"FFE546",
				"004B8E",
				"D68A46",
				"8E466C",
				"2B8526",
				"68B300",
				"0029D6",
				"9D4908",
				"BB86BE"
		};		
		return arr[index%arr.length]; //Wraps around so a serie with more values than colors never fails and consecutive values get different colors.
	}
	/**
	 * Builds the display text for one row over a set of fields. Each column is read by its 1-based
	 * JDBC ordinal, formatted by the field, and converted by ConvertValueUsingPicture when the
	 * field has a chart picture. The trimmed results are joined with ", ". The output serves as
	 * the category label and as the set value in the single-series output.
	 */
	private static String GetValuesforActiveRow(String language,ResultSet rs, List collection) throws Exception //COLLECTION<QUERYFIELD>
	{
		String result="";
		Iterator iter=collection.iterator();
		String value="";
		while (iter.hasNext())
		{
			QueryField qf=(QueryField)iter.next();
			value=rs.getString(qf.Ordinal);
			value=qf.FormatValue(value);
			String picture=PictureManager.ConvertGxPictureToChartPicture(language,qf);
			if (!picture.trim().equals(""))
				value=ConvertValueUsingPicture(value,qf.Type,picture);		
			if (result.equals(""))
				result=result+value.trim();
			else
				result=result+ ", "+value.trim(); 
		}
		return result;
	}
	/**
	 * Same as the ResultSet overload, but for a buffered row. The index is Ordinal-1 into the
	 * columns CreateDataTable adds in the order QueryField.OrderByOrdinal returns, so it lines up
	 * only while the category and series ordinals run 1, 2, 3 and so on without gaps.
	 */
	private static String GetValuesforActiveRow(String language,DataRow dr, List collection) throws Exception //COLLECTION<QUERYFIELD>
	{
		String result="";
		Iterator iter=collection.iterator();
		String value="";
		while (iter.hasNext())
		{
			QueryField qf=(QueryField)iter.next();
			value=dr.GetColumn(qf.Ordinal-1);
			value=qf.FormatValue(value);
			String picture=PictureManager.ConvertGxPictureToChartPicture(language,qf);
			if (!picture.trim().equals(""))
				value=ConvertValueUsingPicture(value,qf.Type,picture);		
			if (result.equals(""))
				result=result+value.trim();
			else
				result=result+ ", "+value.trim(); 
		}
		return result;
	}	
	
	/**
	 * Rounds toward positive infinity, as a ceiling: positive values use ROUND_UP (away from zero)
	 * and the rest use ROUND_DOWN (toward zero). So 3699.6732 gives 3700 and -3.7 gives -3. Going
	 * through Double.toString keeps the short decimal form rather than the exact binary expansion.
	 * NaN or infinite input makes the BigDecimal constructor throw NumberFormatException.
	 */
	public static double ToNextUpInteger(double value)
	{
		//value	3699,6732
		//res	3700
		BigDecimal bd = new BigDecimal(Double.toString(value));
		if (value>0)
			bd =bd.setScale(0, BigDecimal.ROUND_UP);
		else
			bd =bd.setScale(0, BigDecimal.ROUND_DOWN);
		return bd.doubleValue(); 
		
	}

	/**
	 * The matching floor: zero and negative values round away from zero, so 3699.6732 gives 3699
	 * and -3.2 gives -4.
	 */
	public static double ToNextDownInteger(double value)
	{
		//value	3699,6732
		//res	3699
		BigDecimal bd = new BigDecimal(Double.toString(value));

		if (value>0)
			bd =bd.setScale(0, BigDecimal.ROUND_DOWN);
		else
			bd =bd.setScale(0, BigDecimal.ROUND_UP);
		return bd.doubleValue(); 
	}
	
	/**
	 * Returns {min, max} after widening the data range to integer bounds; note that both helpers
	 * take max as their first argument.
	 */
	public static double[] CenterValues(double MinValue, double MaxValue)
	{
		double MinValueCentered = GetMinSerieCenteredValue( MaxValue, MinValue);
		double MaxValueCentered = GetMaxSerieCenteredValue( MaxValue, MinValue); 		    
		double[] ret=new double[2];
		ret[0]=MinValueCentered;
		ret[1]=MaxValueCentered;
		return ret;		
	}
	/**
	 * Turns a range into axis edges on a round step. The step starts at the largest power of ten
	 * not above the span. It is halved when the span is under twice that power and doubled when it
	 * is six or more times it. Example: min -4, max 8 gives span 12, power 10, unit 1 and step 5,
	 * so MaxEdge is ceil(1.6)*5=10 and MinEdge is -ceil(0.8)*5=-5, returning {-5, 10}. A zero span
	 * would make the logarithm negative infinity; the centered values from GetMinMaxSerieValues
	 * differ by at least 1 for the values the chart builders pass.
	 */
	public static double[] CalculateNiceSteps(double MinValue, double MaxValue)
	{
		double OrdenMagnitud=0;
		double Unit=0;
		double Diff=0;
		double Step=0;
		double MaxEdge=0;
		double MinEdge=0;
		Diff=MaxValue-MinValue;
		OrdenMagnitud=Math.pow(10, Math.floor(Math.log(Diff) / Math.log(10)));
		Unit=Math.floor(Diff/OrdenMagnitud);
		Step=OrdenMagnitud;
		if (Unit<2)
			Step/=2;
		else if (Unit>5)
			Step*=2;
		MaxEdge=Math.ceil(MaxValue/Step)*Step;
		// The minimum edge is computed on the absolute value and negated, so a negative minimum
		// rounds outward, away from zero. The two clamps then pin an edge at 0 when the whole
		// range lies on one side of zero.
		MinEdge=Math.ceil(Math.abs(MinValue)/Step)*Step*-1;
        if (MaxValue<0)
        	MaxEdge=0;
        if (MinValue>0)
        	MinEdge=0;
		double[] ret=new double[2];
		ret[0]=MinEdge;
		ret[1]=MaxEdge;
		return ret;
	}
	
	/**
	 * Data minimum and maximum in, {axis minimum, axis maximum} out. Example: data from -3.2 to
	 * 7.5 has mixed signs, so it centers to {-4, 8} (floor of min, ceiling of max) and then steps
	 * to {-5, 10}.
	 */
	public static double[] GetMinMaxSerieValues(double MinValue, double MaxValue)
	{
		double[] ret;
		ret=CenterValues( MinValue, MaxValue);
		ret=CalculateNiceSteps(ret[0],ret[1]);
		return ret;
	}

	/**
	 * Upper integer bound. An infinite max means no row was read and two zeros leave nothing to
	 * scale, so both cases give 1. Two non-negative values give the ceiling of their sum (min 2.3
	 * and max 7.5 give 10). Two non-positive values give 0, and mixed signs give the ceiling of
	 * max.
	 */
	public static double GetMaxSerieCenteredValue(Double max, Double min)
	{
	    if (max.isInfinite())
	    	return 1;
	        
	    if  (max.doubleValue() == 0 && min.doubleValue() == 0)
	        return 1;
	        
        if (max >= 0 && min >= 0 )
            return ToNextUpInteger(max + min);
        else if (max <= 0 && min <= 0 )
            return 0;
        else
        	return ToNextUpInteger(max);
	}
	
	/**
	 * Lower integer bound, mirroring GetMaxSerieCenteredValue. It gives 0 for an infinite min (no
	 * rows), for all zeros and for all non-negative values. Two non-positive values give the floor
	 * of their sum (max -1.5 and min -2.2 give -4), and mixed signs give the floor of min.
	 */
	public static double GetMinSerieCenteredValue(Double max, Double min)
	{
	    if( min.isInfinite())
	        return 0;
	        
	    if (max.doubleValue() == 0  && min.doubleValue() == 0 )
	        return 0;
	        
		if (max >= 0  && min >= 0 )
            return 0;
		else if (max <= 0  && min <= 0 )
            return ToNextDownInteger(max + min);
		else
            return ToNextDownInteger(min);
	}
	
	//COLLECTION<QUERYFIELD> collectioncategories, collectionseries
	private static String GetQueryChartDataOneSerie(String language,ValueColorList valuecolorlist, ResultSet rs, List categories, List series, UrlParameters urlparams) throws Exception
	{
		// Single-series builder: emits one set per row, naming it with the category text and
		// giving it the formatted series value and a color. Meanwhile it tracks the min and max of
		// the first series column. The graph header is prepended only after the loop, because its
		// axis limits need the whole range. With no rows, a non-pie chart gets a header with
		// limits from the empty-range defaults and no sets.
		String xmlresult="";
		String prefix="";
		int i=0;
		String color="";
		
		//Axis displays name and value
		String rotatenames="rotateNames=";
		String showvalues="showValues=";
		// Opposite infinities let the first row set both bounds; they stay infinite only when
		// there are no rows, which the centering helpers map to a default range.
		double max_y_value=Double.NEGATIVE_INFINITY;
		double min_y_value=Double.POSITIVE_INFINITY;
		QueryField qf=(QueryField)series.get(0);
		double y_value;
		String y_value_str;
		boolean allValuesEqualZero=true;
		//rotation
		rotatenames=(urlparams.RotateAxisNames)? rotatenames+ "\"1\"" : rotatenames+ "\"0\"";
		//show values
		showvalues=(urlparams.ShowValues) ?  showvalues+ "\"1\"" : showvalues+ "\"0\"";
		String categoryval="";
		while (rs.next())
		{
			// Double quotes become &quot; so the text can sit inside an XML attribute; other
			// markup characters pass through unchanged.
			categoryval=GetValuesforActiveRow(language,rs,categories).replaceAll("\"","&quot;");		
			// Row index i drives palette and color-list cycling, and the category text is the key
			// looked up in the value color dictionary.
			color=GetColor(false,i,0,urlparams.ChartType,series,categoryval,valuecolorlist);
			xmlresult=xmlresult+"<set name=\""+categoryval+"\" value=\""+GetValuesforActiveRow(language,rs,series).replaceAll("\"","&quot;")+"\" color=\""+color+"\" />";

			// The axis range uses the raw column text, not the formatted or picture-converted text
			// written into the set. Null or blank counts as 0, and a non-numeric value throws
			// NumberFormatException, which ends the request.
			y_value_str=rs.getString(qf.Ordinal);
			if (y_value_str==null || y_value_str.trim().equals(""))
			{
				y_value=0;
			}
			else
			{
				y_value=Double.parseDouble(y_value_str);
			}
			if (y_value>max_y_value)
			{
				max_y_value=y_value;
			}
			if (y_value<min_y_value)
			{
				min_y_value=y_value;
			}
			if (y_value!=0)
			{
				allValuesEqualZero=false;
			}
			i++;
		}
		xmlresult=xmlresult+"</graph>";
		// Pie, Pie3D, Doughnut and Funnel charts whose values are all zero, or which have no rows,
		// are reduced to an empty graph element.
		if ((urlparams.ChartType.equals("Pie") || urlparams.ChartType.equals("Pie3D") || urlparams.ChartType.equals("Doughnut") || urlparams.ChartType.equals("Funnel")) && allValuesEqualZero)
		{
			xmlresult="<graph></graph>";		
		}
		else
		{
			double[] ret=GetMinMaxSerieValues(min_y_value, max_y_value);
			double minserievalue=ret[0];
			double maxserievalue=ret[1];
			//Max decimal place
			int decimalPrecision=GetDecimalPrecision(series);
			//add header
			if (urlparams.FontFamily.trim().equals(""))
			{
				// Header without font attributes; yAxisName joins the series titles. The else
				// branch adds baseFont, baseFontSize and baseFontColor, taken from the URL
				// parameters as they are.
				prefix+="<graph xAxisName=\""+GetCaption(categories).replaceAll("\"","&quot;")+"\" yAxisName=\""+GetCaption(series).replaceAll("\"","&quot;")+"\" "+ rotatenames+" "+showvalues+" yAxisMinValue=\" "+ Double.toString(minserievalue) +"\" yAxisMaxValue=\""+ Double.toString(maxserievalue)+ "\" showNames=\"1\" formatNumberScale=\"0\" "+ "decimalPrecision=\""+Integer.toString(decimalPrecision)+"\">";
			}
			else
			{
				prefix+="<graph xAxisName=\""+GetCaption(categories).replaceAll("\"","&quot;")+"\" yAxisName=\""+GetCaption(series).replaceAll("\"","&quot;")+"\" "+ rotatenames+" "+showvalues+" yAxisMinValue=\" "+ Double.toString(minserievalue) +"\" yAxisMaxValue=\""+ Double.toString(maxserievalue)+ "\" baseFont=\""+urlparams.FontFamily+"\" baseFontSize=\""+urlparams.FontSize+"\" baseFontColor=\""+urlparams.FontColor+"\" showNames=\"1\" formatNumberScale=\"0\" "+ "decimalPrecision=\""+Integer.toString(decimalPrecision)+"\">";
			}

			xmlresult=prefix+xmlresult;
		}
		
	    return xmlresult;		
	}
	
	/**
	 * Same logic as the ResultSet overload, walking by index the buffered rows that OrderResultSet
	 * has re-ordered instead of calling next().
	 */
	private static String GetQueryChartDataOneSerie(String language,ValueColorList valuecolorlist, List rs, List categories, List series, UrlParameters urlparams) throws Exception
	{
		String xmlresult="";
		String prefix="";
		int i=0;
		String color="";
		
		//Axis displays name and value
		String rotatenames="rotateNames=";
		String showvalues="showValues=";
		double max_y_value=Double.NEGATIVE_INFINITY;
		double min_y_value=Double.POSITIVE_INFINITY;
		QueryField qf=(QueryField)series.get(0);
		double y_value;
		String y_value_str;
		boolean allValuesEqualZero=true;
		//rotation
		rotatenames=(urlparams.RotateAxisNames)? rotatenames+ "\"1\"" : rotatenames+ "\"0\"";
		//show values
		showvalues=(urlparams.ShowValues) ?  showvalues+ "\"1\"" : showvalues+ "\"0\"";
		String categoryval="";
		int k=0;
		DataRow dr=null;
		while (k<rs.size())
		{
			dr=(DataRow)rs.get(k);	
			k=k+1;
			categoryval=GetValuesforActiveRow(language,dr,categories).replaceAll("\"","&quot;");		
			color=GetColor(false,i,0,urlparams.ChartType,series,categoryval,valuecolorlist);
			xmlresult=xmlresult+"<set name=\""+categoryval+"\" value=\""+GetValuesforActiveRow(language,dr,series).replaceAll("\"","&quot;")+"\" color=\""+color+"\" />";

			// Column Ordinal-1 of the DataRow plays the role of column Ordinal of the ResultSet in
			// the other overload.
			y_value_str=dr.GetColumn(qf.Ordinal-1);
			if (y_value_str==null || y_value_str.trim().equals(""))
			{
				y_value=0;
			}
			else
			{
				y_value=Double.parseDouble(y_value_str);
			}
			if (y_value>max_y_value)
			{
				max_y_value=y_value;
			}
			if (y_value<min_y_value)
			{
				min_y_value=y_value;
			}
			if (y_value!=0)
			{
				allValuesEqualZero=false;
			}
			i++;
		}
		xmlresult=xmlresult+"</graph>";
		if ((urlparams.ChartType.equals("Pie") || urlparams.ChartType.equals("Pie3D") || urlparams.ChartType.equals("Doughnut") || urlparams.ChartType.equals("Funnel")) && allValuesEqualZero)
		{
			xmlresult="<graph></graph>";		
		}
		else
		{
			double[] ret=GetMinMaxSerieValues(min_y_value, max_y_value);
			double minserievalue=ret[0];
			double maxserievalue=ret[1];
			//Max decimal place
			int decimalPrecision=GetDecimalPrecision(series);
			//add header
			if (urlparams.FontFamily.trim().equals(""))
			{
				prefix+="<graph xAxisName=\""+GetCaption(categories).replaceAll("\"","&quot;")+"\" yAxisName=\""+GetCaption(series).replaceAll("\"","&quot;")+"\" "+ rotatenames+" "+showvalues+" yAxisMinValue=\" "+ Double.toString(minserievalue) +"\" yAxisMaxValue=\""+ Double.toString(maxserievalue)+ "\" showNames=\"1\" formatNumberScale=\"0\" "+ "decimalPrecision=\""+Integer.toString(decimalPrecision)+"\">";
			}
			else
			{
				prefix+="<graph xAxisName=\""+GetCaption(categories).replaceAll("\"","&quot;")+"\" yAxisName=\""+GetCaption(series).replaceAll("\"","&quot;")+"\" "+ rotatenames+" "+showvalues+" yAxisMinValue=\" "+ Double.toString(minserievalue) +"\" yAxisMaxValue=\""+ Double.toString(maxserievalue)+ "\" baseFont=\""+urlparams.FontFamily+"\" baseFontSize=\""+urlparams.FontSize+"\" baseFontColor=\""+urlparams.FontColor+"\" showNames=\"1\" formatNumberScale=\"0\" "+ "decimalPrecision=\""+Integer.toString(decimalPrecision)+"\">";
			}

			xmlresult=prefix+xmlresult;
		}
		
	    return xmlresult;		
	}	
	
	//list<string>
	private static List CloneList(List col)
	{
		// Shallow copy into a new ArrayList; the elements themselves are shared.
		List result = new ArrayList();
		Iterator iterator= col.iterator();
		while (iterator.hasNext())
		{
			result.add(iterator.next());
		}
		return result;
	}
	//COLLECTION<QUERYFIELD> collectioncategories, collectionseries
	private static String GetQueryChartDataMultiSeries(String language,ValueColorList valuecolorlist, ResultSet rs, List categories, List series, UrlParameters urlparams) throws Exception
	{
		// Multi-series builder: writes one category per row and one dataset per series, and each
		// dataset string grows by a set for every row. For ColumnLine and Column3DLine the series
		// alternate between the primary and secondary axis, starting with primary, and each axis
		// gets its own range. For other types every series is primary.
		String xmlresult="";
		String prefix="";
		String categoriestag="";
		List seriestag=new ArrayList(); //LIST<STRING> 
		List seriestagaux=new ArrayList(); //LIST<STRING>
		//Axis displays name and value
		String rotatenames="rotateNames=";
		String showvalues="showValues=";
    	double max_y_value_prim=Double.NEGATIVE_INFINITY;
    	double min_y_value_prim=Double.POSITIVE_INFINITY;
    	double max_y_value_sec=Double.NEGATIVE_INFINITY;
		double min_y_value_sec=Double.POSITIVE_INFINITY;
		double y_value;
		String serietag;
		//rotation
		rotatenames=(urlparams.RotateAxisNames)? rotatenames+ "\"1\"" : rotatenames+ "\"0\"";
		//show values
		showvalues=(urlparams.ShowValues) ?  showvalues+ "\"1\"" : showvalues+ "\"0\"";
		//xCat
		categoriestag=categoriestag+"<categories>";
		int j;
		String picture;
		boolean isPrimaryYAxis=false;
		// Opens one dataset tag per series. isPrimaryYAxis starts false and is flipped before
		// first use, so three series on a ColumnLine chart land on axes P, S, P.
		for (j=0; j< series.size(); j++)
		{
			isPrimaryYAxis=(urlparams.ChartType.equals("ColumnLine") || urlparams.ChartType.equals("Column3DLine")) ?  !isPrimaryYAxis : true;
			// Called with row 0 and an empty value, so for pie-type charts every dataset takes the
			// same color from GetColorDiferentsForValues. Other types use the series' own color or
			// the palette entry for its column.
			String color=GetColor(true,0,j,urlparams.ChartType,series,"",valuecolorlist);
			seriestag.add("<dataset seriesName=\""+((QueryField)series.get(j)).Title.replaceAll("\"", "&quot;")+"\" parentYAxis=\""+ (isPrimaryYAxis? "P":"S") +"\" color=\""+color+"\">");
		}
		while (rs.next())
		{
			categoriestag=categoriestag+"<category name=\""+GetValuesforActiveRow(language,rs,categories).replaceAll("\"","&quot;")+"\"/>";
			seriestagaux=new ArrayList();
			// Reset for each row so series j lands on the same axis as in the header loop above.
			isPrimaryYAxis=false;
			for (j=0; j<seriestag.size(); j++)
			{
				isPrimaryYAxis= (urlparams.ChartType.equals("ColumnLine") || urlparams.ChartType.equals("Column3DLine")) ?  !isPrimaryYAxis : true;
				serietag=(String)seriestag.get(j);
				// Unlike the single-series path, the value skips FormatValue and only gets the
				// picture conversion. That converted text is both parsed for the range and written
				// to the set. A null column becomes an empty string, which counts as 0 and is
				// written as an empty value.
				String value=rs.getString(((QueryField)series.get(j)).Ordinal);
				if (value==null)
				{
					value="";
				}
				picture=PictureManager.ConvertGxPictureToChartPicture(language,(QueryField)series.get(j));
				if (!picture.equals(""))
				{
					value=ConvertValueUsingPicture(value,((QueryField)series.get(j)).Type,picture);
				}
				if (value.trim().equals(""))
				{
					y_value=0;
				}
				else
				{
					y_value=Double.parseDouble(value);
				}
				if (isPrimaryYAxis)
				{
					if (y_value>max_y_value_prim)
					{
						max_y_value_prim=y_value;
					}
					if (y_value<min_y_value_prim)
					{
						min_y_value_prim=y_value;
					}
				}
				else
				{
					if (y_value>max_y_value_sec)
					{
						max_y_value_sec=y_value;
					}
					if (y_value<min_y_value_sec)
					{
						min_y_value_sec=y_value;
					}
				}
				serietag+="<set value= \""+value.replaceAll("\"","&quot;")+"\" />";
				seriestagaux.add(serietag);
			}
			// seriestagaux holds every dataset string extended by this row's set, and it replaces
			// seriestag for the next row.
			seriestag=CloneList(seriestagaux);
		}
		categoriestag=categoriestag+"</categories>";
		
		// Closes each dataset after the last row; with no rows the datasets are emitted with no
		// sets.
		seriestagaux=new ArrayList();
		for (j=0; j<seriestag.size(); j++)
		{
			String serietag2=(String)seriestag.get(j);
			serietag2+="</dataset>";
			seriestagaux.add(serietag2);
		}
		seriestag=CloneList(seriestagaux);
		xmlresult=xmlresult+categoriestag;
		for (j=0; j<seriestag.size(); j++)
		{
			xmlresult+=seriestag.get(j);
		}
		xmlresult+="</graph>";
		double minserievalue_prim=0,maxserievalue_prim=0,minserievalue_sec=0,maxserievalue_sec=0;
		double[] ret;
		String AXESLIMITS;
		// Both ranges are computed only for the dual-axis types; other types use the primary range
		// alone, which then covers every series.
		if (urlparams.ChartType.equals("ColumnLine") || urlparams.ChartType.equals("Column3DLine"))
		{
		 	ret=GetMinMaxSerieValues(min_y_value_prim, max_y_value_prim);
			minserievalue_prim=ret[0];
			maxserievalue_prim=ret[1];
		 	ret=GetMinMaxSerieValues(min_y_value_sec, max_y_value_sec);
			minserievalue_sec=ret[0];
			maxserievalue_sec=ret[1];
            // AXESLIMITS leaves its last attribute value open, and the header below appends the
            // closing quote right after it, so the two strings must change together.
            AXESLIMITS=" PYAxisMinValue=\""+Double.toString(minserievalue_prim)+"\" PYAxisMaxValue=\""+ Double.toString(maxserievalue_prim)+ "\" SYAxisMinValue=\""+Double.toString(minserievalue_sec)+"\" SYAxisMaxValue=\""+ Double.toString(maxserievalue_sec);  
		}
		else
		{
		 	ret=GetMinMaxSerieValues(min_y_value_prim, max_y_value_prim);
			minserievalue_prim=ret[0];
			maxserievalue_prim=ret[1];
           	AXESLIMITS=" yAxisMinValue=\""+Double.toString(minserievalue_prim)+"\" yAxisMaxValue=\""+ Double.toString(maxserievalue_prim);			
		}
        //Max decimal place
		int decimalPrecision=GetDecimalPrecision(series);
        // No yAxisName is written here, unlike the single-series header; the series titles appear
        // as seriesName on the datasets instead.
        if (urlparams.FontFamily.trim().equals(""))
        {
            //add header
        	prefix+="<graph xAxisName=\""+GetCaption(categories).replaceAll("\"","&quot;")+"\" "+rotatenames+" "+showvalues+AXESLIMITS+"\" showNames=\"1\" formatNumberScale=\"0\" "+"decimalPrecision=\""+Integer.toString(decimalPrecision)+"\">";		
        }
        else
        {
            //add header
            prefix+="<graph xAxisName=\""+GetCaption(categories).replaceAll("\"","&quot;")+"\" "+rotatenames+" "+showvalues+AXESLIMITS+"\" baseFont=\""+urlparams.FontFamily+"\" baseFontSize=\""+urlparams.FontSize+"\" baseFontColor=\""+urlparams.FontColor+"\" showNames=\"1\" formatNumberScale=\"0\" "+"decimalPrecision=\""+Integer.toString(decimalPrecision)+"\">";
        }
        
        xmlresult=prefix+xmlresult;
        return xmlresult;
	}
	
	/**
	 * DataRow-list version of the multi-series builder: it reads buffered rows by index and
	 * columns at Ordinal-1, and is otherwise identical to the ResultSet version.
	 */
	private static String GetQueryChartDataMultiSeries(String language,ValueColorList valuecolorlist, List rs, List categories, List series, UrlParameters urlparams) throws Exception
	{
		String xmlresult="";
		String prefix="";
		String categoriestag="";
		List seriestag=new ArrayList(); //LIST<STRING> 
		List seriestagaux=new ArrayList(); //LIST<STRING>
		//Axis displays name and value
		String rotatenames="rotateNames=";
		String showvalues="showValues=";
    	double max_y_value_prim=Double.NEGATIVE_INFINITY;
    	double min_y_value_prim=Double.POSITIVE_INFINITY;
    	double max_y_value_sec=Double.NEGATIVE_INFINITY;
		double min_y_value_sec=Double.POSITIVE_INFINITY;
		double y_value;
		String serietag;
		//rotation
		rotatenames=(urlparams.RotateAxisNames)? rotatenames+ "\"1\"" : rotatenames+ "\"0\"";
		//show values
		showvalues=(urlparams.ShowValues) ?  showvalues+ "\"1\"" : showvalues+ "\"0\"";
		//xCat
		categoriestag=categoriestag+"<categories>";
		int j,k;
		String picture;
		boolean isPrimaryYAxis=false;
		for (j=0; j< series.size(); j++)
		{
			isPrimaryYAxis=(urlparams.ChartType.equals("ColumnLine") || urlparams.ChartType.equals("Column3DLine")) ?  !isPrimaryYAxis : true;
			String color=GetColor(true,0,j,urlparams.ChartType,series,"",valuecolorlist);
			seriestag.add("<dataset seriesName=\""+((QueryField)series.get(j)).Title.replaceAll("\"", "&quot;")+"\" parentYAxis=\""+ (isPrimaryYAxis? "P":"S") +"\" color=\""+color+"\">");
		}
		k=0;
		DataRow dr=null;
		while (k<rs.size())
		{
			dr=(DataRow)rs.get(k);
			k=k+1;
			categoriestag=categoriestag+"<category name=\""+GetValuesforActiveRow(language,dr,categories).replaceAll("\"","&quot;")+"\"/>";
			seriestagaux=new ArrayList();
			isPrimaryYAxis=false;
			for (j=0; j<seriestag.size(); j++)
			{
				isPrimaryYAxis= (urlparams.ChartType.equals("ColumnLine") || urlparams.ChartType.equals("Column3DLine")) ?  !isPrimaryYAxis : true;
				serietag=(String)seriestag.get(j);
				String value=dr.GetColumn(((QueryField)series.get(j)).Ordinal-1);
				if (value==null)
				{
					value="";
				}
				picture=PictureManager.ConvertGxPictureToChartPicture(language,(QueryField)series.get(j));
				if (!picture.equals(""))
				{
					value=ConvertValueUsingPicture(value,((QueryField)series.get(j)).Type,picture);
				}
				if (value.trim().equals(""))
				{
					y_value=0;
				}
				else
				{
					y_value=Double.parseDouble(value);
				}
				if (isPrimaryYAxis)
				{
					if (y_value>max_y_value_prim)
					{
						max_y_value_prim=y_value;
					}
					if (y_value<min_y_value_prim)
					{
						min_y_value_prim=y_value;
					}
				}
				else
				{
					if (y_value>max_y_value_sec)
					{
						max_y_value_sec=y_value;
					}
					if (y_value<min_y_value_sec)
					{
						min_y_value_sec=y_value;
					}
				}
				serietag+="<set value= \""+value.replaceAll("\"","&quot;")+"\" />";
				seriestagaux.add(serietag);
			}
			seriestag=CloneList(seriestagaux);
		}
		categoriestag=categoriestag+"</categories>";
		
		seriestagaux=new ArrayList();
		for (j=0; j<seriestag.size(); j++)
		{
			String serietag2=(String)seriestag.get(j);
			serietag2+="</dataset>";
			seriestagaux.add(serietag2);
		}
		seriestag=CloneList(seriestagaux);
		xmlresult=xmlresult+categoriestag;
		for (j=0; j<seriestag.size(); j++)
		{
			xmlresult+=seriestag.get(j);
		}
		xmlresult+="</graph>";
		double minserievalue_prim=0,maxserievalue_prim=0,minserievalue_sec=0,maxserievalue_sec=0;
		double[] ret;
		String AXESLIMITS;
		if (urlparams.ChartType.equals("ColumnLine") || urlparams.ChartType.equals("Column3DLine"))
		{
		 	ret=GetMinMaxSerieValues(min_y_value_prim, max_y_value_prim);
			minserievalue_prim=ret[0];
			maxserievalue_prim=ret[1];
		 	ret=GetMinMaxSerieValues(min_y_value_sec, max_y_value_sec);
			minserievalue_sec=ret[0];
			maxserievalue_sec=ret[1];
            AXESLIMITS=" PYAxisMinValue=\""+Double.toString(minserievalue_prim)+"\" PYAxisMaxValue=\""+ Double.toString(maxserievalue_prim)+ "\" SYAxisMinValue=\""+Double.toString(minserievalue_sec)+"\" SYAxisMaxValue=\""+ Double.toString(maxserievalue_sec);  
		}
		else
		{
		 	ret=GetMinMaxSerieValues(min_y_value_prim, max_y_value_prim);
			minserievalue_prim=ret[0];
			maxserievalue_prim=ret[1];
           	AXESLIMITS=" yAxisMinValue=\""+Double.toString(minserievalue_prim)+"\" yAxisMaxValue=\""+ Double.toString(maxserievalue_prim);			
		}
        //Max decimal place
		int decimalPrecision=GetDecimalPrecision(series);
        if (urlparams.FontFamily.trim().equals(""))
        {
            //add header
        	prefix+="<graph xAxisName=\""+GetCaption(categories).replaceAll("\"","&quot;")+"\" "+rotatenames+" "+showvalues+AXESLIMITS+"\" showNames=\"1\" formatNumberScale=\"0\" "+ "decimalPrecision=\""+Integer.toString(decimalPrecision)+"\">";		               
        }
        else
        {
            //add header
            prefix+="<graph xAxisName=\""+GetCaption(categories).replaceAll("\"","&quot;")+"\" "+rotatenames+" "+showvalues+AXESLIMITS+"\" baseFont=\""+urlparams.FontFamily+"\" baseFontSize=\""+urlparams.FontSize+"\" baseFontColor=\""+urlparams.FontColor+"\" showNames=\"1\" formatNumberScale=\"0\" "+ "decimalPrecision=\""+Integer.toString(decimalPrecision)+"\">";
        }
        xmlresult=prefix+xmlresult;
        return xmlresult;
	}
	
	/**
	 * Chooses the builder by series count: exactly one series field uses the single-series layout,
	 * and any other count, including zero, uses the multi-series layout. The byte order mark is
	 * put in front of either result.
	 */
	private static String GetQueryChartData(String language, ValueColorList valuecolorlist, QueryFormatProperties queryprop, List fields, ResultSet rs, UrlParameters urlparams) throws Exception
	{
		List categories=new ArrayList(); //QueryField
		List series=new ArrayList();	//QueryField 
		ChartHelper.GetCategoriesAndSeries(fields, categories, series);
		if (series.size()==1)
			return getBOM()+GetQueryChartDataOneSerie(language,valuecolorlist,rs, categories, series, urlparams);
		else
            return getBOM()+GetQueryChartDataMultiSeries(language,valuecolorlist, rs,  categories, series, urlparams);
	}
	/**
	 * Overload for the re-ordered DataRow list produced by OrderResultSet.
	 */
	private static String GetQueryChartData(String language, ValueColorList valuecolorlist, QueryFormatProperties queryprop, List fields, List  rs, UrlParameters urlparams) throws Exception
	{
		List categories=new ArrayList(); //QueryField
		List series=new ArrayList();	//QueryField 
		ChartHelper.GetCategoriesAndSeries(fields, categories, series);
		if (series.size()==1)
			return getBOM()+GetQueryChartDataOneSerie(language,valuecolorlist,rs, categories, series, urlparams);
		else
            return getBOM()+GetQueryChartDataMultiSeries(language,valuecolorlist, rs,  categories, series, urlparams);
	}
	/**
	 * Decodes the three UTF-8 bytes of the byte order mark into the single character U+FEFF. UTF-8
	 * is a charset every Java platform supports, and any failure falls back to an empty prefix.
	 */
	private static String getBOM()
	{
		String BOM;
		try 
		{
			byte[] arr= {(byte)0xEF,(byte)0xBB,(byte)0xBF};
			BOM=new String(arr,"UTF-8");
		} catch (Throwable e) {
			BOM="";
		}
		return BOM;
	}
	
	/**
	 * Formats a color as six lowercase hex digits, padding each component to two: RGB(5, 200, 16)
	 * becomes "05c810". The palette strings, by contrast, are uppercase.
	 */
	private static String ConvertColorToString(Color c)
	{
		String R=Integer.toHexString(c.getRed());
		String G=Integer.toHexString(c.getGreen());
		String B=Integer.toHexString(c.getBlue());
		if (R.trim().length()==1)
			R="0"+R;
		if (G.trim().length()==1)
			G="0"+G;
		if (B.trim().length()==1)
			B="0"+B;
		return R.trim()+G.trim()+B.trim();
	}
	/**
	 * A QueryField's own Color wins; without one, the palette entry at the series' column index is
	 * used.
	 */
	private static String GetOneColorForSerie(int column, List series )
	{
		//QueryField
		if (((QueryField)series.get(column)).Color==null)
			return GetColor(column);
		else
		{
			Color c=((QueryField)series.get(column)).Color;
			return ConvertColorToString(c);
		}
	}
	
	/**
	 * Per-value coloring. When the value is non-blank and the list carries value-color pairs, the
	 * trimmed value is looked up in the dictionary, and an unmatched value falls back to the
	 * palette by row. Otherwise an empty color list means the palette by row, and a non-empty one
	 * is cycled by row.
	 */
	private static String GetColorDiferentsForValues(int row,String value , ValueColorList valuescolorlist)
	{		
		Color cc;	
		if (!value.trim().equals("") && valuescolorlist.ListHasValues && valuescolorlist.ColorList.size()!=0)
		{
			// Loading fills the ValueColorList instance shared by the whole request, so later
			// calls reuse the same dictionary.
			if (valuescolorlist.ColorDictionary.size()==0) //WE lOAD IT FIRST TIME.
				valuescolorlist.LoadDictionary();
			if (valuescolorlist.ColorDictionary.containsKey(value.trim()))
			{
				cc=(Color)valuescolorlist.ColorDictionary.get(value.trim());
				return ConvertColorToString(cc);
			}
			else
				return GetColor(row);
		}
		if (valuescolorlist.ColorList.size()==0)
			return GetColor(row);
		//no value-specific color: cycle through the configured color list by row
		ValueColor c=(ValueColor)valuescolorlist.ColorList.get(row%valuescolorlist.ColorList.size());
		return ConvertColorToString(c.Color);
	}
	/**
	 * Picks a color for a data point or a dataset. For multi-series charts, pie-like types color
	 * by value and the others by series. For a single series of type Bar, Column, Column3D,
	 * StackedColumn3D, StackedColumn or StackedBar, colors vary by row or value when the color
	 * list is non-empty or the series has no color of its own; otherwise every bar takes the
	 * series color. Single-series pie-like types color by value, and all remaining types use the
	 * series color or palette entry 0.
	 */
	private static String GetColor(boolean ismultiserie, int row, int column, String chartType, List series, String value, ValueColorList valuescolorlist)
	{
		if (ismultiserie)
		{
			if (chartType.equals("Pie") ||  chartType.equals("Pie3D") ||  chartType.equals("Doughnut") ||  chartType.equals("Funnel"))
				return GetColorDiferentsForValues(row,value,valuescolorlist);
			else
				return GetOneColorForSerie(column,series);
		}
		else
		{
			if (chartType.equals("Bar") ||  chartType.equals("Column") ||  chartType.equals("Column3D") ||  chartType.equals("StackedColumn3D") ||  chartType.equals("StackedColumn")  ||  chartType.equals("StackedBar") )
			{
				if (valuescolorlist.ColorList.size()>0)
						return GetColorDiferentsForValues(row,value,valuescolorlist);
				else
				{
                    // Reached only with an empty color list, so GetColorDiferentsForValues here
                    // returns the palette entry for the row.
                    if ( ((QueryField)series.get(0)).Color==null)
                    	return GetColorDiferentsForValues(row,value,valuescolorlist);
                    else
                    	return GetOneColorForSerie(column,series);
				}	
			}
			else
			{
				if (chartType.equals("Pie") ||	 chartType.equals("Pie3D") ||	 chartType.equals("Doughnut") ||  chartType.equals("Funnel"))
					return GetColorDiferentsForValues(row,value,valuescolorlist);
				else
					return GetOneColorForSerie(column,series);
			}

		}
				
	}
	
	//Builds the row key: category column values joined by "-".
	private static String CreateValue(DataRow dr, List categories) throws Exception
	{
		// The key format must match the one GetValue builds from the ordered values, because Order
		// looks rows up by it; both follow the order of the categories list. With no categories
		// the key is empty.
		String result="";

		Iterator it=categories.iterator();
		while (it.hasNext())
		{
			result=result+dr.GetColumn(((QueryField)it.next()).Caption)+"-";
		}
		// Strips the separator left after the last value.
		if (result.indexOf("-")!=-1)
		{
			return result.substring(0,result.length()-1);
		}
		else
		{
			return result;
		}
	}
	
	//fielddic: category caption -> list of the values of that column
	private static void UpdateFieldDictionary(DataRow dr, List categories,Map fielddic)
	{
		// Expects fielddic to already hold a list for every category caption, which
		// CreateValueAndDictionary seeds; otherwise aux is null and the add throws. Values are
		// appended for every row, duplicates included, and the ordering step removes them later.
		List aux;		
		Iterator it=categories.iterator();
		while (it.hasNext())
		{
			QueryField f=(QueryField)it.next();
			aux=(List)fielddic.get(f.Caption);
			fielddic.remove(f.Caption);
			aux.add(dr.GetColumn(f.Caption).toString());
			fielddic.put(f.Caption,aux);
		}
	}
	//rs->databale, categories, series -> list of QueryField
	private static DataTable CreateDataTable(ResultSet rs, List categories, List series) throws Exception
	{
		// Builds the empty table with its columns, then loads the result set rows into it.
		DataTable dt=CreateDataTable(categories,series);		
		dt.FillWith(rs);
		return dt; 
	}
	//categories, series -> list of QueryField
	private static DataTable CreateDataTable(List categories, List series) throws Exception
	{
		// Columns are named by field Caption, which CreateValue and UpdateFieldDictionary use to
		// read cells. They follow the combined category and series order returned by
		// QueryField.OrderByOrdinal.
		DataTable dt=new EmptyDataTable("aux");
		List cateandseriesorderder=QueryField.OrderByOrdinal(categories,series);
		Iterator it=cateandseriesorderder.iterator();
		while (it.hasNext())
		{
			QueryField f=(QueryField)it.next();
			dt.AddColumn(f.Caption);
		}
		return dt;
	}	
	
	//categories -> list of QueryField
	private static void CreateValueAndDictionary(DataTable dt, List categories, Map valuedic, Map fielddic) throws Exception
	{
		// Seeds an empty value list per category caption, then for each row records its key in
		// valuedic and its category values in fielddic.
		Iterator it=categories.iterator();
		while (it.hasNext())
		{
			QueryField f=(QueryField)it.next(); 
			fielddic.put(f.Caption, new ArrayList());
		}
		String val;
		DataRow dr;
		for (int i=0; i<dt.GetRows().size(); i++)
		{
			dr=(DataRow)dt.GetRows().get(i);
			val= CreateValue(dr,categories);
			// Only the first row for each key is kept, so later rows with the same category
			// combination do not appear in the re-ordered output.
			if (!valuedic.containsKey(val))
			{
				valuedic.put(val, dr);
			}
			UpdateFieldDictionary(dr,categories,fielddic);
		}		
	}
	
	//vall type list of strings
	private static Map CreateDiccionary(List vall)
	{
		// The map serves as a set of distinct strings, with each key mapped to itself.
		Map result= new HashMap();	
		Iterator it=vall.iterator();
		String v;
		while (it.hasNext())
		{
			v=(String)it.next();
			if (!result.containsKey(v))
			{
				result.put(v, v);
			}
		}
		return result;
	}
	//QueryField, list of string
	private static List OrderListValue_Custom(QueryField qf, List values)
	{
		// Custom order: first come the configured order values that occur in the data, in
		// configured order. The remaining data values follow in first-seen order, without
		// duplicates. Example: configured [C, A] and data [B, A, B, D] give [A, B, D].
		List result=new ArrayList();
		Map dicval=CreateDiccionary(values);
		Map dicaux=new HashMap();
		String v;
		Iterator it=qf.Order.Values.iterator();
		while (it.hasNext())
		{
			v=(String)it.next();
			if (dicval.containsKey(v))
			{
				result.add(v);
				dicaux.put(v, v);
			}
		}
		it=values.iterator();
		while (it.hasNext())
		{
			String vv=(String)it.next();
			if (!dicaux.containsKey(vv))
			{
				result.add(vv);
				dicaux.put(vv, vv);
			}
		}		
		return result;
	}
	
	private static List CreateListFromVector(Object[] array)
	{
		// Copies the sorted array back into a list so FilterDuplicatedValues can process it.
		List arr=new ArrayList();
		for (int i=0; i< array.length; i++)
		{
			arr.add(array[i]);
		}
		return arr;
	}
	//list de string
	private static List OrderListValue_Ascending(List values)
	{
		// Sorts a copy of the values with ChartValuesComparator(true), then drops repeats while
		// keeping the sorted order; the list passed in is not reordered.
		Object[] vecvalues=values.toArray();
		Arrays.sort(vecvalues, new ChartValuesComparator(true));
		return FilterDuplicatedValues(CreateListFromVector(vecvalues));		
	}
	//list String values
	private static List OrderListValue_Descending(List values)
	{
		// Same as the ascending variant but with ChartValuesComparator(false).
		Object[] vecvalues=values.toArray();
		Arrays.sort(vecvalues, new ChartValuesComparator(false));
		return FilterDuplicatedValues(CreateListFromVector(vecvalues));
	}
	//list de string
	private static List FilterDuplicatedValues(List values)
	{
		// Keeps the first occurrence of each string, in its original position.
		List result=new ArrayList();
		Iterator it=values.iterator();
		while (it.hasNext())
		{
			String s=(String)it.next();
			if (result.size()>0)
			{
				if (!result.contains(s))
					result.add(s);
			}
			else
				result.add(s);
		}
		return result;
	}
	//QueryField list of string
	private static List OrderListValue(QueryField qf, List values)
	{
        // DEFAULT, or any other order type, falls through to removing duplicates in first-seen
        // order, which is the order the rows arrived.
        if (qf.Order.OrderType==QueryFieldOrderType.ASCENDING)
                return OrderListValue_Ascending(values);
        else if (qf.Order.OrderType==QueryFieldOrderType.DESCENDING)
                return OrderListValue_Descending(values);
        else if (qf.Order.OrderType==QueryFieldOrderType.CUSTOM)
                return OrderListValue_Custom(qf, values);
        return FilterDuplicatedValues(values);
	}
	//Categories fields
	private static Map OrderFieldDictionary(List categories, Map dic)
	{
		// Replaces each category's raw value list with its ordered, distinct values, keyed by the
		// same caption.
		Map result= new HashMap();
		List listout=null;
		List listin=null;
		Iterator it=categories.iterator();
		while (it.hasNext())
		{
			QueryField qf=(QueryField)it.next();
			//categoriesvalue
			listin=(List)dic.get(qf.Caption) ;
			listout=OrderListValue(qf,listin);
			result.put(qf.Caption, listout);
		}
		return result;
	}	
	//Returns the key for the current index combination and advances the indices.
	private static ChartSortValue GetValue(Map orderfielddic, List categories, int[] indices)
	{
		// Works like an odometer over the ordered value lists, with indices[k] pointing into
		// category k's list. Example with [A, B] and [x, y]: successive calls return A-x, A-y, B-x
		// and B-y. The next call reports Finished, because the last carry left indices[0] at the
		// first list's size.
		ChartSortValue result=new ChartSortValue();
		result.Value="";
		result.Finished=false;
		String catname="",val="";
		List values=null;	
		for (int k=0; k<indices.length && !result.Finished;k++)
		{
			catname=((QueryField)categories.get(k)).Caption;
			values= (List)orderfielddic.get(catname);
			if (values.size()==indices[k]) //Se ha llegado al final
			{
				// The carry step below resets inner indices to 0, so only the first category's
				// index is ever left at its list size.
				if (k==0)
					result.Finished=true;
				else
				{
					val= (String) ((List)orderfielddic.get(catname)).get(indices[k]);
					result.Value=result.Value+"-"+ val ;
				}
			}
			else
			{
				val= (String) ((List)orderfielddic.get(catname)).get(indices[k]);
				result.Value=result.Value+"-"+ val;
			}
		}
		if (!result.Finished)
		{
			boolean endindexupdate=false;
			// Increments from the last category, resetting an exhausted index to 0 and carrying to
			// the one before it.
			for (int i=indices.length-1; !endindexupdate && i>=0 ; i--) 
			{
				//Incremento los indices.
				indices[i]=indices[i]+1;
				catname=((QueryField)categories.get(i)).Caption;
				values=(List)orderfielddic.get(catname);
	            if (indices[i]==values.size())
	            	indices[i]=0; //Ha llegado al final sigo avanzando al anterior.
	            else
	            	endindexupdate=true; //Indices update.
			}
			// Every index carried, so all combinations have been produced; parking indices[0] at
			// the end makes the next call return Finished.
			if (!endindexupdate)
			{
				catname=((QueryField)categories.get(0)).Caption;
				values=(List)orderfielddic.get(catname);
				indices[0]=values.size();
			}                                                                     
		}
		// Removes the leading separator, giving the same a-b form CreateValue builds; a finished
		// result keeps an empty Value.
		if (result.Value.indexOf("-")!=-1)
			result.Value=result.Value.substring(1,result.Value.length());
		return result; 		
	}
	/**
	 * Visits every combination of distinct category values in the chosen order and emits the
	 * stored row for each combination that occurs in the data. The loop therefore runs once for
	 * each element of the Cartesian product of the distinct value lists.
	 */
	private static List Order(DataTable ds, Map valuedic, List categories, List series, Map orderfielddic) throws Exception
	{
		boolean termine=false;
		int[] indices=new int[categories.size()];
		int k=0;
		for (k=0; k< categories.size(); k++)
		{
			indices[k]=0;
		}
		List result=new ArrayList();
		ChartSortValue r=GetValue(orderfielddic,categories, indices);
		termine=r.Finished;
		String value=r.Value;
		DataRow dr;
		while (!termine)
		{
			if (valuedic.containsKey(value))
			{
				dr=(DataRow)valuedic.get(value);
				result.add(dr);
			}
			r=GetValue(orderfielddic,categories, indices);
			termine=r.Finished;
			value=r.Value;
		}
		return result;
	}
	private static List OrderResultSet(ResultSet rs, List categories, List series) throws Exception
	{
		// Buffers the whole result set, builds the key map and per-category value lists, orders
		// those lists, then walks the combinations. Execute calls this only after HaveOrderDataSet
		// has found an ordered category, so categories is never empty here.
		Map valuedic =new HashMap();
		Map fielddic =new HashMap();
		Map orderfielddic =new HashMap();

		DataTable ds=CreateDataTable(rs, categories, series);
		CreateValueAndDictionary(ds, categories, valuedic, fielddic);
		orderfielddic=OrderFieldDictionary(categories,fielddic);
		return Order(ds,valuedic,categories,series,orderfielddic);
	}
	//categories fields
	private static boolean HaveOrderDataSet(List categories)
	{
		// Stops at the first category whose order type is not DEFAULT; an empty category list
		// gives false.
		boolean result=false;
		
		Iterator it= categories.iterator();
		QueryField qf;
		while (!result && it.hasNext())
		{
			qf=(QueryField)it.next();
			result=(qf.Order.OrderType!=QueryFieldOrderType.DEFAULT);
		}
		return result;
	}
	private static int GetDecimalPlace(String picture)
	{
		// Counts the characters after the last dot, so "9.999" gives 3; a picture with no dot
		// gives 0.
		if (picture.indexOf(".")!=-1)
		{
			String tail=picture.substring(picture.lastIndexOf(".")+1,picture.length());
			return tail.length();
		}
		else
			return 0;
	}
	//PICTURE FORMAT DECIMAL PLACE
	private static String ConvertValueUsingPicture(String value,String type,String picture) throws Exception
	{
		// Blank values are returned untouched, so the parsing below never sees them.
		if (value.trim().equals(""))
			return value;
		// Type names are compared exactly. Dates are parsed by ChartValuesComparator.ParseDateTime
		// and re-formatted using the chart picture as a SimpleDateFormat pattern; an invalid
		// pattern throws IllegalArgumentException.
		if (type.equals("System.DateTime"))
		{
			Date d=ChartValuesComparator.ParseDateTime(value);
            DateFormat df=new SimpleDateFormat(picture);
            return df.format(d);
		}	
		else
		{
			if (type.equals("System.Single") || type.equals("System.Double"))
			{
                 // Rounds half up to the picture's decimal places and prints without an exponent,
                 // so "2.345" with two places becomes "2.35"; non-numeric text throws
                 // NumberFormatException.
                 double d=Double.parseDouble(value);
                 BigDecimal bd = new BigDecimal(Double.toString(d));
                 int decimalplace=GetDecimalPlace(picture);
                 bd =bd.setScale(decimalplace,BigDecimal.ROUND_HALF_UP);
                 return bd.toPlainString();
			}
			if (type.equals("System.Int32"))
			{
                // Integers are only padded: 42 with two decimal places becomes "42.00". Values of
                // any other type are returned unchanged.
                long d=Long.parseLong(value);
                int decimalplace=GetDecimalPlace(picture);
                String result="";
                for (int i=0; i<decimalplace; i++)
                {
                    result=result+"0";
                }
                if (decimalplace>0)
                	return Long.toString(d)+"."+result;
                else
                	return Long.toString(d);
			}
		}
		return value;
	}
	private static int GetDecimalPrecision(List series)
	{
		// Defaults to 2 when no series has a non-blank picture; otherwise it is the largest
		// decimal place count among the series that have one. Pictures "9.9" and "9.999" give 3,
		// and a single "99" gives 0. The i counter makes the first picture replace the default
		// even when it has fewer places.
		int result=2;
		int i=0;int decimalPrecision;
		Iterator it=series.iterator();
		QueryField s;
		while (it.hasNext())
		{
			s=(QueryField)it.next();
			if (!(s.Picture.trim().equals("")))
			{
				decimalPrecision=GetDecimalPlace(s.Picture);
				if (i==0)
					result=decimalPrecision;
				else
				{
                    if (decimalPrecision>result)
                		result=decimalPrecision;
				}
                i++;					
			}
		}
		return result;
	}
}
