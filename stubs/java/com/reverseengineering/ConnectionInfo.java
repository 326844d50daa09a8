/*
 * Stand-in for the connection settings class of the connection library: holds what Serializer
 * sets and what the connection and the error messages read.
 */
package com.reverseengineering;

public class ConnectionInfo {
	private String my_dbms;
	private String my_username;
	private String my_password;
	private String my_database;
	private String my_server;
	private String my_driver;
	private String my_url;
	private String my_driverclass;
	private String my_port;

	public void SetDBMS(String value) { my_dbms = value; }
	public void SetUsername(String value) { my_username = value; }
	public void SetPassword(String value) { my_password = value; }
	public void SetDatabase(String value) { my_database = value; }
	public void SetServer(String value) { my_server = value; }
	public void SetDriver(String value) { my_driver = value; }
	public void SetURL(String value) { my_url = value; }
	public void SetDriverClass(String value) { my_driverclass = value; }
	public void SetPort(String value) { my_port = value; }

	public String GetDBMS() { return my_dbms; }
	public String GetUsername() { return my_username; }
	public String GetPassword() { return my_password; }
	public String GetDatabase() { return my_database; }
	public String GetURL() { return my_url; }
	public String GetDriverClass() { return my_driverclass; }
}
