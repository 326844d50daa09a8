/*
 * Helpers for trying out data providers. Initilice loads a class by name and calls its init2
 * method through reflection. Test runs that initialization and then one data-provider XML request
 * with fixed names, wrapping the returned data and any error messages in a Result XML string.
 */
package com.belvivo.runtime;

import com.belvivo.runtime.dynamicexecution.DataProviderDynamicHandler;

import java.lang.reflect.Method;

public class ExecuteDataProvider {
    public static void Initilice() throws Exception {  
         Class webpanel = Class.forName("webpanel5");
		 // A null target in invoke means init2 must be static; any reflection failure propagates
		 // to the caller.
		 Method m = webpanel.getMethod("init2", null);
		 m.invoke(null, null);
    }
    
    public static String Test(){
        String xml = "<Result>";
        String dpname = "dataprovider3";
        String sdtname = "SdtCustomers_Customer";
        String configinifile = "C:/projects/gx/trunk/BelviVo/UserControls/QueryViewer/JavaRuntime/src/BelviVo/BelviVoServices/build/web/WEB-INF/classes/client.cfg";
        // A failed initialization is recorded in ErrorIni, but the data request is still
        // attempted.
        try{
            Initilice();
            xml += "<ErrorIni>" + "iniperfect" + "</ErrorIni>";
        }
        catch(Exception e){
            xml +=  "<ErrorIni>" +e.getMessage() + "</ErrorIni>";
        }
        xml += "<DPName>" + dpname + "</DPName>";
        xml += "<SDTName>" + sdtname +"</SDTName>";
        try{
            xml +=  DataProviderDynamicHandler.GetXmlData(null, configinifile, dpname, sdtname);
   
        }
        catch(Exception e){
            xml += "<Error>" + e.getMessage() + "</Error>";
        }
        xml += "</Result>";
        return xml;
        
    }
}
