/*
 * Stand-in for the connection library's database connection: JDBC through DriverManager with the
 * URL, driver class, user and password of a ConnectionInfo.
 */
package com.reverseengineering.connection;

import com.reverseengineering.ConnectionInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBConnection {
	private ConnectionInfo my_conninfo;
	private Connection my_connection;
	private SQLException my_error;

	public DBConnection(ConnectionInfo conninfo)
	{
		my_conninfo = conninfo;
	}

	//Opens the connection, loading the driver class when one is set; a failure is kept for ExecuteQuery to throw
	public void Connect(boolean open)
	{
		try
		{
			String driverclass = my_conninfo.GetDriverClass();
			if (driverclass != null && !driverclass.trim().equals(""))
				Class.forName(driverclass.trim());
			my_connection = DriverManager.getConnection(my_conninfo.GetURL(), my_conninfo.GetUsername(), my_conninfo.GetPassword());
		}
		catch (SQLException e)
		{
			my_error = e;
		}
		catch (Exception e)
		{
			my_error = new SQLException(e.toString(), e);
		}
	}

	public ResultSet ExecuteQuery(String sql) throws SQLException
	{
		if (my_error != null)
			throw my_error;
		return my_connection.createStatement().executeQuery(sql);
	}

	public void Disconnect(boolean close)
	{
		try
		{
			if (my_connection != null)
				my_connection.close();
		}
		catch (SQLException e)
		{
			//Closing what can't be closed leaves nothing to do
		}
	}
}
