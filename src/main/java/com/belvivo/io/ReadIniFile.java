/*
 * Loads key=value lines from the file at the given path into a map and answers lookups from it.
 * GetValue reads the file whenever the map is still empty, so a missing or empty file is reread on
 * every call. Unknown keys give an empty string.
 */
package com.belvivo.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class ReadIniFile {
    private String my_inipath;
    private Map my_content;
    

    public ReadIniFile(String inipath) {
        my_inipath = inipath;
        my_content = new HashMap();
        
    }
    
    //Read the content of the file
    public void ReadContent(){
        try {
            BufferedReader input = new BufferedReader(new FileReader(my_inipath));
            try {
                String line = null; 
                while((line = input.readLine())!= null){
                    // Lines without '=' are ignored; keys and values are trimmed, and a repeated
                    // key keeps its last value.
                    if(line.indexOf("=")!=-1){
                        // Limit 2 splits at the first '=' only, so "a = b=c" gives key "a" and
                        // value "b=c".
                        String[] result = line.split("=", 2);
                        if(result.length>1){
                            my_content.put(result[0].trim(), result[1].trim());
                        }
                        else{
                           my_content.put(result[0].trim(), ""); 
                        }
                    }
                }
                
            } finally {
                input.close();
            }
        } catch (Exception e) {
            
        }
    }
    
    //Return the value associated to a key
    public String GetValue(String key){
        if(my_content.isEmpty()){
            ReadContent();
        }
        if (my_content.containsKey(key)) {
            return (String)(my_content.get(key));
        }
        else return "";
    }
}
