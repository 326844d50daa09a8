/*
 * Holds the settings read from a request URL and decodes the packed strings some of them carry.
 * Every packed string is split by parseStringList, where the separator character works as an
 * escape: the separator followed by '-' ends a token, and a doubled separator stands for one
 * literal separator. The public helpers then read the token list in fixed-size groups: pairs for
 * query parameters and colors, and groups of seven for axis fields. An incomplete group at the end
 * is ignored, except a lone trailing color. Results reach the caller either as returned lists or
 * by filling the map and list passed in.
 */
package com.belvivo.runtime.data;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UrlParameters {
	public String QueryKey;
	public String ChartType;
	/**
	 * Packed name/value string in the parseStringList format; GetParametersValues and
	 * ReplaceQueryParametersValues read it as pairs.
	 */
	public String QueryParameterStr;
	//Text labels
	public String FontFamily;
	public String FontSize;
	public String FontColor;
	public Boolean Pivoteable;
	public Boolean UseCache;
	public Boolean ReturnXmlResult;
	public Boolean RotateAxisNames;
	public String Language;
	public String StaticContentPath;
	public Boolean ShowValues;
	public Boolean QueryKeyIsId;
	public String Axes;
	public String ColorList;
	public Boolean AllowChangeOrder;
	public Boolean Stateful;
	public UrlParameters(Boolean querykeyisid, String querykey,  Boolean showvalues, String charttype, Boolean rotateaxisnames, String fontfamily, String fontsize, String fontColor, Boolean pivotteable, Boolean usecache, Boolean returnxmlresult,String language, String staticcontentpath, String queryparamstr, String axes, String colorlist, Boolean allowchangeorder, Boolean stateful)
	{
		QueryKeyIsId = querykeyisid;
		QueryKey = querykey;
		ChartType=charttype;
		QueryParameterStr=queryparamstr;
		FontFamily=fontfamily;
		FontSize= fontsize;
		FontColor=fontColor;
		UseCache = usecache;
		Pivoteable = pivotteable;
		ReturnXmlResult = returnxmlresult;
		RotateAxisNames  = rotateaxisnames;
		Language = language;
		StaticContentPath=staticcontentpath;
		ShowValues=showvalues;
		Axes = axes;
		ColorList = colorlist;
		AllowChangeOrder=allowchangeorder;
		Stateful=stateful;
	} 
	/**
	 * Walks the tokens as name, value pairs and sets the value of each parameter already in the
	 * map; unknown names are skipped and an odd last token is ignored. Map values must be
	 * QueryParameterRuntime or the cast fails, and the string must not be null since equals is
	 * called on it.
	 */
	public static void ReplaceQueryParametersValues(String QueryParametersStr,Map QueryParameters)
	{
		if (!QueryParametersStr.equals(""))
		{
			List parseparams = parseStringList('%',QueryParametersStr);
			for (int i=0; i < parseparams.size() / 2; i++) {
				String name = (String)parseparams.get(2*i);
				String value = (String)parseparams.get(2*i+1);
				if (QueryParameters.containsKey(name))
				{
					QueryParameterRuntime queryparameter =(QueryParameterRuntime) QueryParameters.get(name);
					queryparameter.setValue(value);
					QueryParameters.remove(name);
					QueryParameters.put(name,queryparameter);
				}
			}
		}
	}
	/**
	 * Returns only the values of the name/value pairs, in URL order.
	 */
	public static List GetParametersValues(String QueryParametersStr)
	{
			String value = "";
			List result = new ArrayList();
			if (!QueryParametersStr.equals(""))
			{
				List parseparams = parseStringList('%',QueryParametersStr);
				// Odd-indexed tokens are the values, so "a%-1%-b%-2" gives ["1", "2"] and an
				// unpaired last name adds nothing.
				for (int i=0; i < parseparams.size() / 2; i++) {
					value =(String) parseparams.get(2*i+1);
					result.add(value);
				}
			}
			return result;
	}
		/**
		 * Splits on the escape scheme: "a%-b%%c" gives ["a", "b%c"], because "%-" closes "a" and
		 * "%%" puts a literal '%' into the next token. An empty input gives an empty list.
		 */
		private static List parseStringList(char sep, String QueryParametersStr)
		{
			String str = "";
			boolean isFirstChar = true;
			int indexbegin = 0;
			int indexend = 0;
			List result = new ArrayList();
			char[] QueryParametersStrArrChar = new char[QueryParametersStr.length()];
			indexbegin = 0;
			QueryParametersStr.getChars(0, QueryParametersStr.length(),QueryParametersStrArrChar, indexbegin);
			indexend= indexbegin + QueryParametersStr.length()-1;
			for (int j = indexbegin; j <indexend+1; j++) {
				char c = QueryParametersStrArrChar[j];
				// A first separator only switches into escape mode; the next character decides
				// what it means.
				if ((c == sep) && isFirstChar)
					isFirstChar = false;
				else
					if (!isFirstChar) {
						// In escape mode a second separator is kept as a literal, '-' closes the
						// current token, and any other character is dropped together with the
						// separator.
						if (c ==sep) {
							str = str + String.valueOf(sep);
						}
						else if (c == '-')
						{
								// Two closing marks in a row add an empty string, which still
								// takes a position in the pairs or groups that callers read.
								result.add(str);
								str = "";
						}
						//return the default idFirstChar to true.
						isFirstChar = true;
					} else {
						str = str +c;
					}
			}
			// The last token needs no closing mark, but an empty remainder is not added, so "a%-"
			// yields just ["a"].
			if (!str.equals("")) result.add(str);
			return result;
		}
		private static List GetOrderValuesList(String valuelist)
		{
			// Custom order values use '#' as the separator, so they are delimited by "#-" and can
			// sit inside a '%' token without escaping.
			List values = parseStringList('#',valuelist);
			return values;
		}
		/**
		 * Unlike ConvertStringToColor, "0" here gives black rather than null; only text that does
		 * not parse as an int gives null. The int is read as 0xRRGGBB with full alpha, so
		 * "16711680" is pure red.
		 */
		private static Color ConvetStringtoColor(String StrColor)
			{
				int rgb = 0;
				//When the string is not correctly parsable it would raise an exception.
				try {
					rgb = Integer.parseInt(StrColor.trim());
				} catch (Exception e) {
					return null;
				}
				Color c = new Color(rgb);
				return c;
			}
		/**
		 * Reads the tokens in groups of seven: name, title, type, picture, color, order type and
		 * order values. Each name not already in axesdictionary gets a new QueryField and is
		 * appended to order, so order keeps the first-seen sequence. Later groups with the same
		 * name, and leftover tokens that do not fill a group of seven, are ignored.
		 */
		public static void GetQueryFieldFormatList(String axestr, Map axesdictionary, List order)
		{
			List axes = parseStringList('%', axestr);
			for (int i=0; i<axes.size()/7; i++)
			{
				String name = (String) axes.get(7*i);
				String title = (String) axes.get(7*i+1);
				String type = (String) axes.get(7*i+2);
				String picture = (String) axes.get(7*i+3);
				String color = (String) axes.get(7*i+4);
				String ordertype = (String) axes.get(7*i+5);
				String ordervalues = (String) axes.get(7*i+6);
				// Removes the "OrderValues:" label wherever it appears, leaving only the packed
				// value list.
				ordervalues = ordervalues.replaceAll("OrderValues:",""); 
				QueryFieldOrder orderobj = new QueryFieldOrder(ordertype);
				// The value list is parsed only for CUSTOM order; for other types Values stays as
				// the QueryFieldOrder constructor left it.
				if (orderobj.OrderType == QueryFieldOrderType.CUSTOM) 
					orderobj.Values = GetOrderValuesList(ordervalues)	;
				Color c = ConvetStringtoColor(color);
				if (!axesdictionary.containsKey(name)	)
				{
					QueryFieldFormat f = new QueryFieldFormat(QueryFieldFormat.ConvertStringtoQueryElementAxis(type));
					QueryField ff = new QueryField(name,title, "",false, false, false,"",f, picture,c,orderobj);
					axesdictionary.put(name, ff);
					order.add(order.size(), name);	
				}
			}
		}
		
		/**
		 * Reads color, value pairs. "255%-Sales%-65280" gives blue for "Sales" plus a trailing
		 * green with no value. Because one value is present, only the blue entry is kept and the
		 * dictionary is loaded.
		 */
		public static ValueColorList getColorValuesList (String colors)
		{
			List aux = parseStringList('%',colors); //It parsing value stringList
			boolean listHasValues = false;
			String c = "";
			String value ="";
			ValueColorList resultaux = new ValueColorList ();
			for (int i=0; i<aux.size()/2;i++)
			{
				c = (String) aux.get(2*i);
				value =(String) aux.get(2*i+1);
				// The value is trimmed for this check but not for the filter below, so a value of
				// only spaces turns listHasValues on and is kept.
				if (!value.trim().equals(""))
					listHasValues = true;
				Color color = ConvertStringToColor(c);
				// Colors that are blank, "0" or unparsable are dropped together with their value.
				if (color != null)
					resultaux.ColorList.add(new ValueColor(value, color));
			}
			//A trailing color without a value is added with an empty value.
			if(aux.size() % 2==1)
			{
				c = (String) aux.get(aux.size()-1);
				Color color =ConvertStringToColor(c);
				value ="";
				if (color != null)
					resultaux.ColorList.add(new ValueColor(value, color));
			}
			// When any value is given, entries without a value are left out and the value-to-color
			// dictionary is built. Otherwise every parsed color is returned and ColorDictionary
			// stays empty.
			if(listHasValues)
			{
				ValueColorList result = new ValueColorList();
				result.ListHasValues = true;
				for (Iterator it = resultaux.ColorList.iterator(); it.hasNext();) {
					ValueColor vc = (ValueColor) it.next();
					if(!vc.Value.equals(""))
						result.ColorList.add(vc);
				}
				result.LoadDictionary();
				return result;
			}
			else
			{
				resultaux.ListHasValues = false;
				return resultaux;
			}
		}
		public static Color ConvertStringToColor(String rgb)
		{
			Color result;
			// Blank text and the exact text "0" both mean no color and give null; a null argument
			// throws on trim.
			if ( rgb.trim().equals("") || rgb.trim().equals("0")) return null;
			try {
				result = new Color(Integer.parseInt(rgb.trim()));
				return result;
			} catch (Exception e) {
				return null;
			}
		}
}
