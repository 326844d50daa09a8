/*
 * Builds the error texts that become BelviVoException messages, each method choosing its language
 * through IsSpanish and appending the path, query key or connection details it is given.
 * QueryReader uses them for a missing file, an unassigned or unknown query and an unreadable XML.
 */
package com.belvivo.exceptions;

import com.reverseengineering.ConnectionInfo;

//The texts of the errors that the services give, in English or, for "spa", in Spanish
public class ExceptionMessages {
    
    /**
     * The code is trimmed and then compared exactly: " spa" is Spanish, while "SPA", "eng" or null
     * give English.
     */
    private static boolean IsSpanish(String language){
        return language != null && language.trim().equals("spa");
    }
    
    public static String CouldNotFindFile(String path, String language){
        if(IsSpanish(language)){
            return "No se encontró el archivo " + path;
        }
        return "Could not find the file " + path;
    }
    
    public static String QueryNotAssigned(String language){
        if(IsSpanish(language)){
            return "No se asignó ninguna consulta";
        }
        return "No query has been assigned";
    }
    
    /**
     * The key is inserted as given, so an id lookup shows the id and a name lookup shows the name.
     */
    public static String QueryDoesNotExist(String language, String querykey){
        if(IsSpanish(language)){
            return "La consulta " + querykey + " no existe";
        }
        return "The query " + querykey + " does not exist";
    }
    
    public static String ErrorReadingXml(String language, String xmlpath){
        if(IsSpanish(language)){
            return "Error al leer el XML " + xmlpath;
        }
        return "Error reading the XML " + xmlpath;
    }
    
    public static String DPInvalidParameters(String language){
        if(IsSpanish(language)){
            return "La cantidad de parámetros no coincide con la del data provider";
        }
        return "The number of parameters does not match the data provider's";
    }
    
    public static String DataProviderWithChart(String language){
        if(IsSpanish(language)){
            return "Un data provider no puede mostrarse como gráfica";
        }
        return "A data provider cannot be shown as a chart";
    }
    
    /**
     * Takes no language, so this text is always English; conninfo must not be null, since both of
     * its getters are called.
     */
    public static String QueryExecutionError(ConnectionInfo conninfo){
        return "Error executing the query on " + conninfo.GetDBMS() + " database " + conninfo.GetDatabase();
    }
}
