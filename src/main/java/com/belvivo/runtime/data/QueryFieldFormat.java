package com.belvivo.runtime.data;

public class QueryFieldFormat {
	/**
	 * The index of each word equals its QueryElementAxis constant.
	 */
	private static final String[] positions = {"rows", "columns", "filters", "data", "none"};
	private int my_axis;
	
	public QueryFieldFormat(int axis)
	{
		my_axis = axis;
	}
	
	public int getAxis()
	{
		return my_axis;
	}
	
	/**
	 * The pivot position word of the axis: "rows", "columns", "filters", "data" or "none".
	 */
	public String ConvertToString()
	{
		// An axis outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return positions[my_axis];
	}
	
	/**
	 * Reads a position word in any case; anything else is a Row.
	 */
	public static int ConvertStringtoQueryElementAxis(String axis)
	{
		for (int i = 0; i < positions.length; i++)
		{
			// axis must not be null; "" gives Row.
			if (positions[i].equalsIgnoreCase(axis.trim()))
				return i;
		}
		return QueryElementAxis.Row;
	}
}
