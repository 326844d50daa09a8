/*
 * Converts stored connection settings into a ConnectionInfo, either from an XML element or from a
 * section of a client configuration file. DeserializeEncrypt64ConnectionInfo copies each child
 * element's text onto the result, decrypting only Username and Password with Encryption.Decrypt64.
 * DeserializeConnectionInfoFromClientConfig builds the section name from the configured namespace
 * and the datastore name, then reads the values and maps short DBMS codes to display names. Both
 * methods fill the caller's ConnectionInfo in place and return nothing.
 */
package com.belvivo.serialization;

import com.genexus.util.IniFile;
import com.belvivo.encryption.Encryption;
import com.reverseengineering.ConnectionInfo;

import org.w3c.dom.Element;

public class Serializer
{

	/**
	 * Every listed tag must exist under conninfonode: for a missing tag the DOM NodeList gives
	 * null from item(0), so getFirstChild throws NullPointerException. An empty element has no
	 * first child, so that setter is skipped and the field keeps its earlier value.
	 */
	public static void DeserializeEncrypt64ConnectionInfo (Element conninfonode , ConnectionInfo connresult )
	{
		
		// The same key decrypts both Username and Password, so it must match the key used to
		// encrypt them.
		final String key = "YOUR_ENCRYPTION_KEY";
		String valueenc = "";
		String valuedec = "";
		
		if (conninfonode.getElementsByTagName("ConnectionDBMS").item(0).getFirstChild() != null )
		{
			connresult.SetDBMS(conninfonode.getElementsByTagName("ConnectionDBMS").item(0).getFirstChild().getNodeValue());
		}
		if (conninfonode.getElementsByTagName("Username").item(0).getFirstChild() != null )
		{
			valueenc = conninfonode.getElementsByTagName("Username").item(0).getFirstChild().getNodeValue();
			valuedec = Encryption.Decrypt64(key, valueenc);
			connresult.SetUsername(valuedec);
		}
		if (conninfonode.getElementsByTagName("Password").item(0).getFirstChild() != null )
		{
			valueenc = conninfonode.getElementsByTagName("Password").item(0).getFirstChild().getNodeValue();
			valuedec = Encryption.Decrypt64(key, valueenc);
			connresult.SetPassword(valuedec);
		}
		if (conninfonode.getElementsByTagName("Database").item(0).getFirstChild() != null )
		{
			connresult.SetDatabase(conninfonode.getElementsByTagName("Database").item(0).getFirstChild().getNodeValue());
		}
		if (conninfonode.getElementsByTagName("Server").item(0).getFirstChild() != null )
		{
			connresult.SetServer(conninfonode.getElementsByTagName("Server").item(0).getFirstChild().getNodeValue());
		}
		if (conninfonode.getElementsByTagName("JDBCDriver").item(0).getFirstChild() != null )
		{
			connresult.SetDriver(conninfonode.getElementsByTagName("JDBCDriver").item(0).getFirstChild().getNodeValue());
		}
		
		// Database, Server and JDBCDriver are read a second time here with the same tag and the
		// same setters, so they end with the same values as above.
		if (conninfonode.getElementsByTagName("Database").item(0).getFirstChild() != null )
		{
			connresult.SetDatabase(conninfonode.getElementsByTagName("Database").item(0).getFirstChild().getNodeValue());
		}
		if (conninfonode.getElementsByTagName("Server").item(0).getFirstChild() != null )
		{
			connresult.SetServer(conninfonode.getElementsByTagName("Server").item(0).getFirstChild().getNodeValue());
		}
		if (conninfonode.getElementsByTagName("JDBCDriver").item(0).getFirstChild() != null )
		{
			connresult.SetDriver(conninfonode.getElementsByTagName("JDBCDriver").item(0).getFirstChild().getNodeValue());
		}
		if (conninfonode.getElementsByTagName("JDBCURL").item(0).getFirstChild() != null )
		{
			connresult.SetURL(conninfonode.getElementsByTagName("JDBCURL").item(0).getFirstChild().getNodeValue());
		}
		if (conninfonode.getElementsByTagName("JDBCDriverClass").item(0).getFirstChild() != null )
		{
			connresult.SetDriverClass(conninfonode.getElementsByTagName("JDBCDriverClass").item(0).getFirstChild().getNodeValue());
		}
		if (conninfonode.getElementsByTagName("Port").item(0).getFirstChild() != null )
		{
			connresult.SetPort(conninfonode.getElementsByTagName("Port").item(0).getFirstChild().getNodeValue());
		}
			
	}
	
	/**
	 * Null, empty and the literal "default" all fall back to "default", so the result is never
	 * null or empty.
	 */
	private static String GetNamespace (String clientcfg )
	{
		IniFile file = new IniFile(clientcfg);
		String namespace = file.getProperty("Client", "NAME_SPACE");
		if (namespace != null && !namespace.equals("") && !namespace.equals("default") )
		{
			return namespace;
		}
		else
		{
			return "default";
		}
	}
		
	public static void DeserializeConnectionInfoFromClientConfig (String datastorename , String clientconfigpath,  ConnectionInfo result )
	{
		String seccionname = "";
		// The section name is namespace, a pipe, then the datastore name: for example namespace
		// "sales" and datastore "Default" give "sales|Default".
		seccionname = GetNamespace(clientconfigpath) + "|" +  datastorename;
	
		IniFile file = new IniFile(clientconfigpath);
		String dbname = file.getProperty(seccionname , "CS_DBNAME" );
		String userid = file.getPropertyEncrypted(seccionname , "USER_ID");
		String userpwsd = file.getPropertyEncrypted(seccionname, "USER_PASSWORD");
		String jdbcdriver = file.getProperty(seccionname , "JDBC_DRIVER");
		String jdbcurl = file.getProperty(seccionname, "DB_URL");
		
		String dbms = file.getProperty(seccionname, "DBMS");
		String DB2400_Date_DataType = file.getProperty(seccionname, "DB2400_DATE_DATATYPE");
		
		// Codes are matched without regard to case and each branch sets a display name that no
		// later branch matches. For example "oracle7" becomes "Oracle". An unlisted code such as
		// "HANA" passes through unchanged.
		if (dbms.toUpperCase().equals("DB2") )
			 dbms = "DB2 Universal Database";
		if (dbms.toUpperCase().equals("AS400")) 
			dbms = "DB2 UDB for iSeries";
		if (dbms.toUpperCase().equals("INFORMIX"))
			dbms = "Informix";
		if (dbms.toUpperCase().equals("MYSQL"))
			dbms = "MySQL";
		if (dbms.toUpperCase().equals("ORACLE7"))
			dbms = "Oracle";
		if (dbms.toUpperCase().equals("POSTGRESQL"))
			dbms = "PostgreSQL";
		if (dbms.toUpperCase().equals("SQLSERVER"))
			dbms = "SQL Server";
		
		result.SetDBMS(dbms);
		result.SetUsername(userid);
		result.SetPassword(userpwsd);
		
		result.SetDatabase(dbname);
		result.SetURL(jdbcurl);
		result.SetDriverClass(jdbcdriver);
		// The driver is always set to "Custom Driver" here, while the class from JDBC_DRIVER goes
		// to SetDriverClass.
		result.SetDriver("Custom Driver");
		
		// The check uses the mapped name, so it fires for an input of "AS400". The
		// DB2400_DATE_DATATYPE value is stored through SetPort.
		if (result.GetDBMS().equals("DB2 UDB for iSeries"))
		{
			result.SetPort(DB2400_Date_DataType);
		}
		
		
	}
	
}
