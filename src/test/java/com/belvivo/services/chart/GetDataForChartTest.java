/*
 * Runs GetDataForChart on the sample application and on one-query files written into a temporary
 * folder, and checks the chart XML it returns. The tests cover single and multiple series, URL
 * colors and parameters, URL sort orders, empty values, date parameters, all-zero pies and the
 * refusal of data providers. Chart passes an empty default connection text; the written queries
 * name the Default dataStore instead.
 */
package com.belvivo.services.chart;

import static com.belvivo.SampleApplication.*;
import static org.junit.Assert.*;

import com.belvivo.exceptions.BelviVoException;
import com.belvivo.runtime.data.UrlParameters;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetDataForChartTest {
	/**
	 * A Country row field and an Amount data field with a two-decimal picture, shared by several
	 * written queries.
	 */
	private static final String CountryAmount = "<Fields><Field name=\"Country\" title=\"Country\" type=\"System.String\" axis=\"rows\"/><Field name=\"Amount\" title=\"Amount\" type=\"System.Double\" picture=\"ZZZ9.99\" axis=\"data\"/></Fields>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String Chart(String queries, UrlParameters url) throws BelviVoException
	{
		return new GetDataForChart(ClientCfg, queries, "", url).Execute();
	}

	private static void assertInOrder(String xml, String... parts)
	{
		// Each part must appear, its first occurrence before the next part's; a missing later part
		// has index -1 and also fails.
		for (int i = 1; i < parts.length; i++)
			assertTrue(parts[i - 1] + " before " + parts[i], xml.indexOf(parts[i - 1]) != -1 && xml.indexOf(parts[i - 1]) < xml.indexOf(parts[i]));
	}

	@Test
	public void oneSeriesGivesASetPerRowWithRoundedValuesAndColors() throws Exception
	{
		// Chile takes its color from the URL list; the other countries keep the chart's own
		// colors.
		UrlParameters url = Url("SalesByCountry");
		url.ColorList = "16711680%-Chile%-";
		String xml = Chart(Queries, url);
		assertTrue(xml, xml.contains("<graph xAxisName=\"Country\" yAxisName=\"Sales amount\""));
		assertInOrder(xml, "<set name=\"Argentina\" value=\"3301.15\" color=\"AFD8F8\" />",
			"<set name=\"Chile\" value=\"2050.10\" color=\"ff0000\" />",
			"<set name=\"Uruguay\" value=\"3000.76\" color=\"8BBA00\" />", "</graph>");
	}

	@Test
	public void severalSeriesTakeTheYearFromTheUrl() throws Exception
	{
		// The Year parameter comes from the URL, and each data field becomes a dataset with one
		// set per category.
		UrlParameters url = Url("SalesByCity");
		url.QueryParameterStr = "Year%-2024%-";
		String xml = Chart(Queries, url);
		assertInOrder(xml, "<categories><category name=\"Argentina, Rosario\"/><category name=\"Chile, Santiago\"/><category name=\"Uruguay, Montevideo\"/></categories>",
			"<dataset seriesName=\"Sales amount\" parentYAxis=\"P\" color=\"AFD8F8\"><set value= \"800.40\" /><set value= \"1100.10\" /><set value= \"1500.00\" /></dataset>",
			"<dataset seriesName=\"Units sold\" parentYAxis=\"P\" color=\"F6BD0F\"><set value= \"8\" /><set value= \"11\" /><set value= \"15\" /></dataset></graph>");
	}

	@Test
	public void urlAxisOrderSortsTheCategories() throws Exception
	{
		UrlParameters url = Url("SalesByCountry");
		// DESCENDING reverses the country order; CUSTOM puts the listed values first, in their
		// given order, and the rest after.
		url.Axes = "Country%-%-rows%-%-%-DESCENDING%-OrderValues:%-";
		assertInOrder(Chart(Queries, url), "\"Uruguay\"", "\"Chile\"", "\"Argentina\"");
		url.Axes = "Country%-%-rows%-%-%-CUSTOM%-OrderValues:Chile#-Uruguay#-%-";
		assertInOrder(Chart(Queries, url), "\"Chile\"", "\"Uruguay\"", "\"Argentina\"");
		// With two row fields each category joins both values as "Country, Year", and sorting by
		// Country keeps the years ascending within each country.
		String queries = WriteQuery(folder.getRoot(), "dataStore=\"Default\"",
			"<SQL>SELECT Country, SaleYear, SUM(Amount) FROM Sales GROUP BY Country, SaleYear ORDER BY Country, SaleYear</SQL><Fields><Field name=\"Country\" title=\"Country\" type=\"System.String\" axis=\"rows\"/>"
			+ "<Field name=\"SaleYear\" title=\"Year\" type=\"System.Int32\" axis=\"rows\"/><Field name=\"Amount\" title=\"Amount\" type=\"System.Double\" picture=\"ZZZ9.99\" axis=\"data\"/></Fields>");
		url = Url("Test");
		url.Axes = "Country%-%-rows%-%-%-DESCENDING%-OrderValues:%-";
		String xml = Chart(queries, url);
		// Three countries times two years: sorting must neither drop nor duplicate rows.
		assertEquals(xml, 6, xml.split("<set ").length - 1);
		assertInOrder(xml, "\"Uruguay, 2023\"", "\"Uruguay, 2024\"", "\"Chile, 2023\"", "\"Chile, 2024\"", "\"Argentina, 2023\"", "\"Argentina, 2024\"");
		url.Axes = "Country%-%-rows%-%-%-CUSTOM%-OrderValues:Chile#-%-";
		xml = Chart(queries, url);
		assertEquals(xml, 6, xml.split("<set ").length - 1);
		assertInOrder(xml, "\"Chile, 2023\"", "\"Chile, 2024\"", "\"Argentina, 2023\"", "\"Argentina, 2024\"", "\"Uruguay, 2023\"", "\"Uruguay, 2024\"");
	}

	@Test
	public void ascendingTimesPutNoonAfterTheMorning() throws Exception
	{
		String queries = WriteQuery(folder.getRoot(), "dataStore=\"Default\"", "<SQL>SELECT TIMESTAMP '2024-01-01 12:30:00', 5.0 UNION ALL SELECT TIMESTAMP '2024-01-01 09:00:00', 7.0</SQL>"
			+ "<Fields><Field name=\"Stamp\" type=\"System.DateTime\" axis=\"rows\"/><Field name=\"Amount\" type=\"System.Double\" axis=\"data\"/></Fields>");
		UrlParameters url = Url("Test");
		// Ascending order is expected to put the 09:00 stamp before the 12:30 one.
		url.Axes = "Stamp%-%-rows%-%-%-ASCENDING%-OrderValues:%-";
		assertInOrder(Chart(queries, url), "\"2024-01-01 09:00:00\"", "\"2024-01-01 12:30:00\"");
	}

	@Test
	public void emptyValueWithAPictureIsDrawnAsEmpty() throws Exception
	{
		// A NULL amount is expected as an empty value, with no picture applied, in a single-series
		// set and in a multi-series dataset.
		String queries = WriteQuery(folder.getRoot(), "dataStore=\"Default\"", "<SQL>SELECT 'Chile', CAST(NULL AS DOUBLE)</SQL>" + CountryAmount);
		assertTrue(Chart(queries, Url("Test")).contains("<set name=\"Chile\" value=\"\""));
		queries = WriteQuery(folder.getRoot(), "dataStore=\"Default\"", "<SQL>SELECT 'Chile', CAST(NULL AS DOUBLE), 5</SQL>"
			+ CountryAmount.replace("</Fields>", "<Field name=\"Units\" title=\"Units\" type=\"System.Int32\" axis=\"data\"/></Fields>"));
		assertTrue(Chart(queries, Url("Test")).contains("<dataset seriesName=\"Amount\" parentYAxis=\"P\" color=\"AFD8F8\"><set value= \"\" /></dataset>"));
	}

	@Test
	public void dateParameterIsReadInTheUsersDateOrder() throws Exception
	{
		// The escapes stand for "<" and "&Until&", the placeholder that the parameter's literal
		// replaces; the URL value overrides the defined default.
		String queries = WriteQuery(folder.getRoot(), "dataStore=\"Default\"",
			"<SQL>SELECT Country, SUM(Amount) FROM Sales WHERE SaleDate &lt; &amp;Until&amp; GROUP BY Country ORDER BY Country</SQL>" + CountryAmount
			+ "<Parameters><Parameter name=\"Until\" type=\"System.DateTime\" value=\"01/01/2000\"/></Parameters>");
		UrlParameters url = Url("Test");
		url.QueryParameterStr = "Until%-01/06/2023%-";
		String xml = Chart(queries, url);
		assertInOrder(xml, "<set name=\"Argentina\" value=\"2500.75\"", "<set name=\"Uruguay\" value=\"1200.51\"");
		assertFalse(xml, xml.contains("Chile"));
		// February 31 does not exist, so the chart must fail with a message quoting the text.
		url.QueryParameterStr = "Until%-31/02/2023%-";
		try {
			Chart(queries, url);
			fail("a day that does not exist was read");
		} catch (BelviVoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("31/02/2023"));
		}
	}

	@Test
	public void pieWhoseValuesAreAllZeroIsAnEmptyGraph() throws Exception
	{
		// Every amount becomes zero, and a Pie of such values is expected to end as an empty graph
		// element.
		String queries = WriteQuery(folder.getRoot(), "dataStore=\"Default\"", "<SQL>SELECT Country, SUM(Amount) * 0 FROM Sales GROUP BY Country</SQL>" + CountryAmount);
		UrlParameters url = Url("Test");
		url.ChartType = "Pie";
		assertTrue(Chart(queries, url).endsWith("<graph></graph>"));
	}

	@Test
	public void refusesADataProvider() throws Exception
	{
		try {
			// Url gives the language "eng", so the English DataProviderWithChart text is expected.
			Chart(Queries, Url("DataProvider4"));
			fail("a data provider was drawn as a chart");
		} catch (BelviVoException e) {
			assertEquals("A data provider cannot be shown as a chart", e.getMessage());
		}
	}
}
