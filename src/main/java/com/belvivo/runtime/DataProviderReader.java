/*
 * Looks up one data-provider definition in an XML file and returns its properties. Read checks
 * that the file exists and parses it with external entities disabled. It then scans the element
 * children of the first DataProviders element for one whose id or name attribute, depending on the
 * key flag, equals the query key. Settings found among that element's descendants are copied into
 * a DataProviderProperties. Every failure surfaces as a BelviVoException whose message is built
 * from the language code.
 */
package com.belvivo.runtime;

import com.belvivo.exceptions.ExceptionMessages;
import com.belvivo.exceptions.BelviVoException;
import com.belvivo.runtime.data.DataProviderProperties;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataProviderReader {
    
    private String my_xmlpath;
    private Boolean my_keyisid;
    private String my_language;
    private String my_querykey;
    
    public DataProviderReader(String language, String xmlpath, Boolean keyisid, String querykey) {
        my_xmlpath = xmlpath;
        my_keyisid = keyisid;
        my_querykey = querykey;
        my_language = language;
        
    }
    
    //Read the object
    public DataProviderProperties Read() throws BelviVoException{
        // Checked before parsing so that a missing file gets its own message instead of the
        // generic XML-reading error.
        File f = new File(my_xmlpath);
        if(!f.exists()){
            throw new BelviVoException(ExceptionMessages.CouldNotFindFile(my_xmlpath, my_language));
        }
        try{
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            domFactory.setNamespaceAware(true);
            //Do not resolve external entities
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            Document doc = builder.parse(new File(my_xmlpath));
            Node objectsnode = doc.getElementsByTagName("DataProviders").item(0);
            NodeList objects = objectsnode.getChildNodes();
            Element object = null;
            boolean findobject = false;
            // The loop stops at the first match, so duplicate keys resolve to the earliest
            // element, and non-element children such as whitespace text are skipped. An element
            // without the compared attribute makes getAttributeNode return null, which ends in the
            // generic XML error.
            for(int k=0;k<objects.getLength() && !findobject;k++){
                if (objects.item(k) instanceof Element){
                object = (Element)objects.item(k);
                if(my_keyisid){
                    findobject = object.getAttributeNode("id").getValue()
                                .equals(my_querykey);
                }
                else{
                    findobject = object.getAttributeNode("name").getValue()
                                .equals(my_querykey);
                }
                }
            }
            if(!findobject){
                // For an id lookup, key "0" is reported as no query being assigned rather than as
                // a query that does not exist.
                if (my_keyisid && my_querykey.equals("0")){
                    throw new BelviVoException(ExceptionMessages.QueryNotAssigned(my_language));
                }
                else{
                    throw new BelviVoException(ExceptionMessages.QueryDoesNotExist(my_language, my_querykey));
                }
            }
            DataProviderProperties result = new DataProviderProperties();
            result.Name = object.getAttributeNode("name").getValue();
            // getElementsByTagName searches all descendants, so the first matching element at any
            // depth is used. Each setting is optional and is left unset here when absent. Flags
            // compare to "true" after lower-casing and trimming, so " TRUE " counts as true.
            NodeList childnodelist = object.getElementsByTagName("idISWEBSERVICE");
            Element childnode = null;
            if(childnodelist.getLength() > 0){
                childnode = (Element)childnodelist.item(0);
                // If the element is present but empty it has no first child, and reading fails
                // with the generic XML error.
                String value = childnode.getFirstChild().getNodeValue();
                result.IsWebService = value.toLowerCase().trim().equals("true");
                
            }
            
            childnodelist = object.getElementsByTagName("OutputCollection");
            if(childnodelist.getLength() > 0){
                childnode = (Element)childnodelist.item(0);
                String value = childnode.getFirstChild().getNodeValue();
                result.IsCollection = value.toLowerCase().trim().equals("true");
                
            }
            
            childnodelist = object.getElementsByTagName("OutputCollectionName");
            if(childnodelist.getLength() > 0){
                childnode = (Element)childnodelist.item(0);
                String value = childnode.getFirstChild().getNodeValue();
                result.CollectionName = value;
                
            }
            
            childnodelist = object.getElementsByTagName("OutputSDT");
            if(childnodelist.getLength() > 0){
                childnode = (Element)childnodelist.item(0);
                // OutputSDT must carry both a name and an isBusinessComponent attribute, or
                // reading fails.
                result.SdtName = childnode.getAttributeNode("name").getValue();
                result.IsBusinessComponent = childnode.getAttributeNode("isBusinessComponent").getValue().toLowerCase().trim().equals("true");
                
            }
            
            
            return result;
        }
        catch(BelviVoException e1){
            throw e1;
        }
        catch(Exception e2){
            throw new BelviVoException(ExceptionMessages.ErrorReadingXml(my_language, my_xmlpath));
        }
    }
}
