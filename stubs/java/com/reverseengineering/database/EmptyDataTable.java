/*
 * Stand-in for the connection library's table that starts with no columns and no rows.
 */
package com.reverseengineering.database;

public class EmptyDataTable extends DataTable {
	public EmptyDataTable(String name)
	{
	}
}
