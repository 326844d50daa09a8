package com.belvivo.runtime.data;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A field of a query or of a data provider's output. Type holds the type names that
 * PictureManager tests ("System.String", "System.Int32", "System.Double", "System.DateTime", ...);
 * Ordinal is the 1-based column of the field in the query's SELECT.
 */
public class QueryField {
	/**
	 * Exact, case-sensitive names: "system.int32" is not numeric.
	 */
	private static final List numerictypes = Arrays.asList(new String[] {"System.Int16", "System.Int32", "System.Int64", "System.Single", "System.Double", "System.Decimal"});
	
	public String Name;
	public String Title;
	public String Caption;
	public boolean IsNumerictype;
	public boolean IsGroupBy;
	public boolean Percentage;
	public String Type;
	public QueryFieldFormat Format;
	public String Picture;
	public Color Color;
	public QueryFieldOrder Order;
	public int Ordinal;
	
	public QueryField(String name, String title, String caption, boolean isnumerictype, boolean isgroupby, boolean percentage, String type, QueryFieldFormat format, String picture, Color color, QueryFieldOrder order)
	{
		Name = name;
		Title = title;
		Caption = caption;
		IsNumerictype = isnumerictype;
		IsGroupBy = isgroupby;
		Percentage = percentage;
		Type = type;
		Format = format;
		Picture = picture;
		Color = color;
		Order = order;
	}
	
	/**
	 * A null type is not numeric.
	 */
	public static boolean IsNumeric(String type)
	{
		return numerictypes.contains(type);
	}
	
	/**
	 * The text written for a value read from the result set: null gives "", a date keeps
	 * "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" (the fraction of a second is dropped), any other value
	 * is trimmed.
	 */
	public String FormatValue(String value)
	{
		if (value == null)
			return "";
		value = value.trim();
		// Example: "2024-01-01 12:30:00.0" has 21 characters and becomes "2024-01-01 12:30:00".
		// Type must not be null.
		if (Type.equals("System.DateTime") && value.length() > 19)
			return value.substring(0, 19);
		return value;
	}
	
	/**
	 * Both lists in one, by ascending Ordinal.
	 */
	public static List OrderByOrdinal(List first, List second)
	{
		List result = new ArrayList(first);
		result.addAll(second);
		// List.sort is stable, so on equal ordinals fields of first stay ahead of those of second.
		result.sort(new Comparator() {
			public int compare(Object a, Object b)
			{
				return ((QueryField) a).Ordinal - ((QueryField) b).Ordinal;
			}
		});
		return result;
	}
}
