package com.belvivo.runtime.data;

import com.belvivo.helpers.DateTimeHelper;
import com.reverseengineering.ConnectionInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A parameter of a query: its defined default value, or the one that the URL gives.
 */
public class QueryParameterRuntime {
	private String my_type;
	private String my_value;
	
	/**
	 * The name is not stored.
	 */
	public QueryParameterRuntime(String name, String type, String value)
	{
		my_type = type;
		my_value = value;
	}
	
	public void setValue(String value)
	{
		my_value = value;
	}
	
	/**
	 * The literal that replaces "&name&" in the SQL: a number as given; a date, read in the user's
	 * date order, as a quoted ISO date (Oracle's to_date form for Oracle); any other text quoted,
	 * with its single quotes doubled.
	 */
	public String GetValueForDBMS(ConnectionInfo conninfo)
	{
		if (QueryField.IsNumeric(my_type))
			return my_value.trim();
		if (my_type.equals("System.DateTime"))
		{
			// A text that is not a date throws IllegalArgumentException to the caller.
			Calendar c = DateTimeHelper.ParseDateTime(my_value.trim());
			// Exactly midnight counts as no time. Example: "2023-06-01 14:05" gives '2023-06-01
			// 14:05:00', while "2023-06-01" gives '2023-06-01'.
			boolean withtime = c.get(Calendar.HOUR_OF_DAY) != 0 || c.get(Calendar.MINUTE) != 0 || c.get(Calendar.SECOND) != 0;
			String date = new SimpleDateFormat(withtime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(c.getTime());
			// The DBMS name is compared in any case.
			if ("Oracle".equalsIgnoreCase(conninfo.GetDBMS()))
				return "to_date('" + date + "', '" + (withtime ? "YYYY-MM-DD HH24:MI:SS" : "YYYY-MM-DD") + "')";
			return "'" + date + "'";
		}
		// Example: O'Brien becomes 'O''Brien'.
		return "'" + my_value.replace("'", "''") + "'";
	}
}
