/*
 * Checks GetXmlDataFromDataProvider, which runs the data provider named by the URL and returns its
 * output as OLAPData rows of jdbc-format XML. The Data helper passes an empty axes map and an
 * empty field order. The tests cover a collection output, a structure output whose argument comes
 * from the URL's QueryParameterStr, escaping of that argument, and the messages of failures.
 */
package com.belvivo.services.dataprovider;

import static com.belvivo.SampleApplication.*;
import static org.junit.Assert.*;

import com.belvivo.exceptions.BelviVoException;
import com.belvivo.runtime.data.UrlParameters;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class GetXmlDataFromDataProviderTest {
	private static String Data(UrlParameters url) throws BelviVoException
	{
		return new GetXmlDataFromDataProvider(DataProviders, new HashMap(), new ArrayList(), url, ClientCfg).Execute();
	}

	@Test
	public void collectionOutputGivesARowPerCustomer() throws Exception
	{
		String xml = Data(Url("DataProvider3"));
		// split gives one piece more than there are separators, so 4 means four Row elements, one
		// per customer in the collection.
		assertEquals(4, xml.split("<Row>").length - 1);
		assertTrue(xml, xml.startsWith("<OLAPData format=\"jdbc\"><ResultSetData><Row>"));
		assertTrue(xml, xml.contains("<Column name='CustomerId'>1</Column>"));
		assertTrue(xml, xml.contains("<Column name='CustomerBalance'>1250.5</Column>"));
		// Dates come out as day/month/year, and data provider columns quote the name attribute
		// with single quotes.
		assertTrue(xml, xml.contains("<Column name='CustomerSince'>15/03/2019</Column>"));
	}

	@Test
	public void structureOutputTakesItsParameterFromTheUrl() throws Exception
	{
		UrlParameters url = Url("DataProvider4");
		// The parameter string names Country and then gives its value, each entry ended by %-.
		url.QueryParameterStr = "Country%-Uruguay%-";
		String xml = Data(url);
		// Both rows start with the structure's Country before the customer's own fields, one row
		// per Uruguayan customer.
		assertEquals(2, xml.split("<Row><Column name='Country'>Uruguay</Column>").length - 1);
		assertEquals(2, xml.split("<Row>").length - 1);
		assertTrue(xml, xml.contains("<Column name='CustomerName'>Lucía Díaz</Column>"));
		url.QueryParameterStr = "Country%-Trinidad & Tobago <TT>%-";
		// No customer has this country, so the output ends with a row holding only the Country
		// column, with &, < and > escaped as entities.
		assertTrue(Data(url).endsWith("<Row><Column name='Country'>Trinidad &amp; Tobago &lt;TT&gt;</Column></Row></ResultSetData></OLAPData>"));
	}

	@Test
	public void errorsArriveWithTheirMessage() throws Exception
	{
		// Without a QueryParameterStr the country argument is missing, so the parameter count does
		// not match.
		assertError(Url("DataProvider4"), "The number of parameters does not match the data provider's");
		assertError(Url("DataProvider9"), "The query DataProvider9 does not exist");
	}

	/**
	 * Fails the test unless Data throws a BelviVoException whose message equals message exactly.
	 */
	private static void assertError(UrlParameters url, String message)
	{
		try {
			Data(url);
			fail("no error for " + message);
		} catch (BelviVoException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
