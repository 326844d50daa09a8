/*
 * Stand-in for the connection library's provider of database connections.
 */
package com.reverseengineering.queryproviders;

import com.reverseengineering.ConnectionInfo;
import com.reverseengineering.connection.DBConnection;

public class DBConnectionProvider {
	public DBConnection GetConnection(ConnectionInfo conninfo)
	{
		return new DBConnection(conninfo);
	}
}
