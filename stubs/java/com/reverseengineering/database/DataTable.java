/*
 * Stand-in for the connection library's in-memory table: named columns and rows of text values.
 */
package com.reverseengineering.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataTable {
	private List my_columns = new ArrayList();
	private List my_rows = new ArrayList();

	public void AddColumn(String name)
	{
		my_columns.add(name);
	}

	//A row a record; column i takes result column i+1
	public void FillWith(ResultSet rs) throws SQLException
	{
		while (rs.next())
		{
			DataRow row = GetNewRow();
			for (int i = 0; i < my_columns.size(); i++)
				row.Values.add(rs.getString(i + 1));
			my_rows.add(row);
		}
	}

	public List GetRows()
	{
		return my_rows;
	}

	//A row with this table's columns, not added to the table
	public DataRow GetNewRow()
	{
		return new DataRow(my_columns);
	}
}
