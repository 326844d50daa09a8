/*
 * Finds one query in the queries XML by id or name and fills containers the caller supplies: the
 * ordered field list, the parameter map, the connection info and the format properties, returning
 * the query's SQL text. Field definitions go into a name map and a default-order list, which
 * OrderAndUpdateFields merges with the URL's order and axes. Connection info comes from the client
 * config when the query names a dataStore, and otherwise from the default connection XML given to
 * the constructor. The errors it detects itself surface as BelviVoException with a localized
 * message, and other exceptions become the generic XML-reading error.
 */
package com.belvivo.runtime;

import com.belvivo.exceptions.ExceptionMessages;
import com.belvivo.exceptions.BelviVoException;
import com.belvivo.runtime.data.QueryElementAxis;
import com.belvivo.runtime.data.QueryField;
import com.belvivo.runtime.data.QueryFieldFormat;
import com.belvivo.runtime.data.QueryFieldOrder;
import com.belvivo.runtime.data.QueryFormatProperties;
import com.belvivo.runtime.data.QueryParameterRuntime;
import com.belvivo.serialization.Serializer;
import com.reverseengineering.ConnectionInfo;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a query of the queries file: root Queries, one Query element a query with the attributes
 * id, name and an optional dataStore, and the children SQL, Fields (Field elements with name,
 * title, type, picture, axis, order and an optional percentage) and an optional Parameters
 * (Parameter elements with name, type and value).
 */
public class QueryReader {
    private String my_language;
    private String my_clientconfigfile;
    private String my_xmlqryfile;
    private Boolean my_keyisid;
    /**
     * Compared with the id attribute when my_keyisid is true, else with name; the match is exact,
     * with no trimming.
     */
    private String my_querykey;
    private String my_xmldefconninfo;
    
    public QueryReader(String language, String clientconfigfile, String xmlqryfile, Boolean keyisid, String querykey, String xmldefconninfo) {
        my_language = language;
        my_clientconfigfile = clientconfigfile;
        my_xmlqryfile = xmlqryfile;
        my_keyisid = keyisid;
        my_querykey = querykey;
        my_xmldefconninfo = xmldefconninfo;
    }
    
    //Read the query: fills the fields, the parameters, the connection and the format properties, and returns the SQL
    public String GetQueryData(Boolean allowchangeorder, Map axesdictionary, List order, List fields, Map parameters, ConnectionInfo conninfo, QueryFormatProperties queryprop) throws BelviVoException{
        // Checked before parsing, so a missing file reports CouldNotFindFile rather than the
        // generic reading error.
        File f = new File(my_xmlqryfile);
        if(!f.exists()){
            throw new BelviVoException(ExceptionMessages.CouldNotFindFile(my_xmlqryfile, my_language));
        }
        try{
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            domFactory.setNamespaceAware(true);
            //Do not resolve external entities
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            Document doc = builder.parse(f);
            // Only the first Queries element is searched; when there is none, item(0) gives null
            // and the resulting NullPointerException ends as ErrorReadingXml.
            NodeList queries = doc.getElementsByTagName("Queries").item(0).getChildNodes();
            Element query = null;
            boolean findquery = false;
            // Walks only the direct child elements of Queries and stops at the first match; an
            // absent attribute reads as "" and never matches a non-empty key.
            for(int k=0;k<queries.getLength() && !findquery;k++){
                if (queries.item(k) instanceof Element){
                    query = (Element)queries.item(k);
                    findquery = query.getAttribute(my_keyisid ? "id" : "name").equals(my_querykey);
                }
            }
            if(!findquery){
                // An id lookup with key "0" means no query was assigned and gets QueryNotAssigned;
                // a name lookup with "0" still gets QueryDoesNotExist.
                if (my_keyisid && my_querykey.equals("0")){
                    throw new BelviVoException(ExceptionMessages.QueryNotAssigned(my_language));
                }
                else{
                    throw new BelviVoException(ExceptionMessages.QueryDoesNotExist(my_language, my_querykey));
                }
            }
            
            Map fieldsdictionary = new HashMap();
            List fieldsdefaultorder = new ArrayList();
            // Reaches Field elements at any depth under the query, in document order, so Ordinal
            // follows their order in the file.
            NodeList fieldnodes = query.getElementsByTagName("Field");
            for(int i=0;i<fieldnodes.getLength();i++){
                Element fieldnode = (Element)fieldnodes.item(i);
                String type = fieldnode.getAttribute("type");
                // A missing or unknown axis gives Row; every field off the Data axis is marked
                // group-by, and only "true", in any case, sets percentage.
                QueryFieldFormat format = new QueryFieldFormat(QueryFieldFormat.ConvertStringtoQueryElementAxis(fieldnode.getAttribute("axis")));
                QueryField field = new QueryField(fieldnode.getAttribute("name"), fieldnode.getAttribute("title"), fieldnode.getAttribute("name"),
                        QueryField.IsNumeric(type), format.getAxis() != QueryElementAxis.Data, fieldnode.getAttribute("percentage").equalsIgnoreCase("true"),
                        type, format, fieldnode.getAttribute("picture"), null, new QueryFieldOrder(fieldnode.getAttribute("order")));
                // Ordinal is 1-based: the third Field gets 3, lining up with the third SELECT
                // column.
                field.Ordinal = i + 1;
                // Two Fields with one name both stay in the default order, while the name map
                // keeps only the later one.
                fieldsdictionary.put(field.Name, field);
                fieldsdefaultorder.add(field);
            }
            // isquery is true here, so every defined field reaches fields even when the URL's axes
            // name only some of them.
            OrderAndUpdateFields(allowchangeorder, true, axesdictionary, order, fieldsdictionary, fieldsdefaultorder, fields);
            
            NodeList parameternodes = query.getElementsByTagName("Parameter");
            for(int i=0;i<parameternodes.getLength();i++){
                Element parameternode = (Element)parameternodes.item(i);
                String name = parameternode.getAttribute("name");
                // A later Parameter with a name already seen replaces the earlier one in the
                // caller's map.
                parameters.put(name, new QueryParameterRuntime(name, parameternode.getAttribute("type"), parameternode.getAttribute("value")));
            }
            
            String datastore = query.getAttribute("dataStore");
            if(!datastore.equals("")){
                Serializer.DeserializeConnectionInfoFromClientConfig(datastore, my_clientconfigfile, conninfo);
            }
            else{
                // The same builder parses the default connection text; an empty or malformed text
                // fails here and ends as ErrorReadingXml.
                Document conninfodoc = builder.parse(new InputSource(new StringReader(my_xmldefconninfo)));
                Serializer.DeserializeEncrypt64ConnectionInfo(conninfodoc.getDocumentElement(), conninfo);
            }
            
            // Name must be set first, because GetDefaultFormatPropertiesXmlName builds the path
            // from it.
            queryprop.Name = query.getAttribute("name");
            queryprop.ExistDefaultFormatProperties = new File(queryprop.GetDefaultFormatPropertiesXmlName()).exists();
            // Only the first SQL element's text is returned; a query without one throws a
            // NullPointerException that ends as ErrorReadingXml.
            return query.getElementsByTagName("SQL").item(0).getTextContent();
        }
        catch(BelviVoException e1){
            throw e1;
        }
        catch(Exception e2){
            throw new BelviVoException(ExceptionMessages.ErrorReadingXml(my_language, my_xmlqryfile));
        }
    }
    
    /**
     * Fills result with the fields. With allowchangeorder, the fields named in order come first, in
     * that order, then the rest in default order; otherwise the default order. A URL entry of
     * axesdictionary sets its field's axis and order, and its title, picture and color when it
     * gives them. A query keeps every field, since each SELECT column needs its field; a data
     * provider drops the fields that the URL's axes leave out when the URL names any.
     */
    public static void OrderAndUpdateFields(Boolean allowchangeorder, boolean isquery, Map axesdictionary, List order, Map fieldsdictionary, List fieldsdefaultorder, List result){
        List orderedfields = new ArrayList();
        // A null allowchangeorder counts as false, and the URL order is then ignored.
        if (Boolean.TRUE.equals(allowchangeorder)){
            // Names that match no field, or repeat one already placed, are skipped. Example: order
            // [Amount, Zip, Amount] with default order [Country, Amount, City] gives Amount,
            // Country, City.
            for(Iterator it = order.iterator(); it.hasNext();){
                Object field = fieldsdictionary.get(it.next());
                if (field != null && !orderedfields.contains(field)){
                    orderedfields.add(field);
                }
            }
        }
        for(Iterator it = fieldsdefaultorder.iterator(); it.hasNext();){
            Object field = it.next();
            // QueryField does not override equals, so contains compares identity and each field
            // object is placed once.
            if (!orderedfields.contains(field)){
                orderedfields.add(field);
            }
        }
        for(Iterator it = orderedfields.iterator(); it.hasNext();){
            QueryField field = (QueryField)it.next();
            QueryField urlfield = (QueryField)axesdictionary.get(field.Name);
            if (urlfield != null){
                // Format and Order are taken by reference, so the field then shares those objects
                // with the URL entry.
                field.Format = urlfield.Format;
                field.Order = urlfield.Order;
                // A blank title or picture keeps the definition's value; both must be non-null on
                // a URL entry, since they are trimmed.
                if (!urlfield.Title.trim().equals("")){
                    field.Title = urlfield.Title;
                }
                if (!urlfield.Picture.trim().equals("")){
                    field.Picture = urlfield.Picture;
                }
                if (urlfield.Color != null){
                    field.Color = urlfield.Color;
                }
            }
            // Example: a data provider with fields Country, City and Amount whose URL axes name
            // City and Amount keeps those two; with no URL axes it keeps all three.
            if (isquery || axesdictionary.isEmpty() || urlfield != null){
                result.add(field);
            }
        }
    }
}
