/*
 * Runs SQL text over a database connection that DBConnectionProvider supplies for the given
 * ConnectionInfo. Connecting happens only in OpenConnection and disconnecting only in
 * CloseConnection, not in the constructor. The Map overload replaces &name& markers with each
 * parameter's value for the connection's DBMS before executing.
 */
package com.belvivo.runtime;

import com.belvivo.exceptions.ExceptionMessages;
import com.belvivo.exceptions.BelviVoException;
import com.belvivo.runtime.data.QueryParameterRuntime;
import com.reverseengineering.ConnectionInfo;
import com.reverseengineering.connection.DBConnection;
import com.reverseengineering.queryproviders.DBConnectionProvider;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ExecuteQuery {
     private DBConnection myconn;
    private ConnectionInfo myconninfo;
    public ExecuteQuery(ConnectionInfo conninfo) {
        myconninfo = conninfo;
        
        myconn = new DBConnectionProvider().GetConnection(conninfo);
        
        
    } 
    
    //Open the connection
    public void OpenConnection(){
        myconn.Connect(true);
    }
    
    //Execute the SQL query and return the resultset
    public ResultSet CreateResultSet(String sqlsentence) throws SQLException{
            ResultSet result = myconn.ExecuteQuery(sqlsentence);
	    return result;
            
    }
    
    //Close the connection
    public void CloseConnection(){
        myconn.Disconnect(true);
    }
    //Create the result set
    public ResultSet CreateResultSet(String sqlsentence, Map parameters) throws BelviVoException{
        try{
            if(parameters.size() == 0){
                return CreateResultSet(sqlsentence);
            }
            sqlsentence = ReplaceAllParameter(sqlsentence, parameters);
            return CreateResultSet(sqlsentence);
        }
        catch(Exception e){
            String message = "";
            if (e.getMessage()!=null && !e.getMessage().equals("")){
                message = e.getMessage();
            }
            else{
                message = ExceptionMessages.QueryExecutionError(myconninfo);
            }
            throw new BelviVoException(message);
        }
    }
    
    //To replace the parameter marks with the value of the parameter
     private String ReplaceAllParameter(String sqlsentence, Map parameters) throws BelviVoException{
        Set keyset = parameters.keySet();
        String parm;
        Iterator it = keyset.iterator();
        while(it.hasNext()){
            parm = (String)it.next();
            // A key is replaced only where its &key& marker appears, and String.replace swaps
            // every occurrence. Example: "WHERE A = &Id& OR B = &Id&" with key "Id" has both
            // markers replaced by the same value. Markers whose names are not keys stay in the
            // SQL, and map values must be QueryParameterRuntime.
            if(sqlsentence.indexOf("&"+parm+"&")!=-1){
                QueryParameterRuntime parameter = (QueryParameterRuntime)parameters.get(parm);
                sqlsentence = sqlsentence.replace("&"+parm+"&", parameter.GetValueForDBMS(myconninfo));
            }
        }  
        return sqlsentence;
    }
    
    
}
