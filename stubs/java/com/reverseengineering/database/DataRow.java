/*
 * Stand-in for the connection library's table row: its values, read by index or by column name.
 */
package com.reverseengineering.database;

import java.util.ArrayList;
import java.util.List;

public class DataRow {
	private List my_columns;
	List Values = new ArrayList();

	DataRow(List columns)
	{
		my_columns = columns;
	}

	public String GetColumn(int index)
	{
		return (String) Values.get(index);
	}

	public String GetColumn(String name)
	{
		return GetColumn(my_columns.indexOf(name));
	}
}
