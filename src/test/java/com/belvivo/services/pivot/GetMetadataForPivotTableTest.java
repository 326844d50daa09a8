/*
 * Checks GetMetadataForPivotTable, which describes a query's fields as an OLAPCube of dimensions
 * and measures with titles, positions, aggregators, alignment and format. The URL can turn
 * pivoting off, and its Axes string can move fields, retitle them and give them a custom order. A
 * format file named after the query and placed beside the queries file is returned as it stands. A
 * data provider's key yields that provider's metadata.
 */
package com.belvivo.services.pivot;

import static com.belvivo.SampleApplication.*;
import static org.junit.Assert.*;

import com.belvivo.exceptions.BelviVoException;
import com.belvivo.runtime.data.UrlParameters;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetMetadataForPivotTableTest {
	/**
	 * JUnit gives each test a new folder and deletes it afterwards, so a format file written by
	 * one test never affects another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String Metadata(String queries, UrlParameters url) throws BelviVoException
	{
		return new GetMetadataForPivotTable(ClientCfg, queries, "", url).Execute();
	}

	@Test
	public void measuresAndDimensionsOfAQuery() throws Exception
	{
		String xml = Metadata(Queries, Url("SalesByCity"));
		assertTrue(xml, xml.startsWith("<OLAPCube format=\"compact\"><OLAPDimension name=\"Country\" displayName=\"Country\" description=\"Country\" dataField=\"Country\" defaultPosition=\"rows\" validPositions=\"filters;rows;columns\""));
		assertTrue(xml, xml.contains("<OLAPDimension name=\"City\" displayName=\"City\" description=\"City\" dataField=\"City\" defaultPosition=\"columns\""));
		// Country goes to rows and City to columns as dimensions. Amount and Units become measures
		// summed by default, and Amount is formatted with two decimals.
		assertTrue(xml, xml.contains("<OLAPMeasure name=\"Amount\" displayName=\"Sales amount\" description=\"Amount\" dataField=\"Amount\" defaultAggregator=\"sum\" validAggregators=\"sum;avg;count;min;max\" align=\"right\" format=\"@N:2\""));
		assertTrue(xml, xml.contains("<OLAPMeasure name=\"Units\" displayName=\"Units sold\""));
	}

	@Test
	public void notPivotableKeepsEveryFieldOnRows() throws Exception
	{
		UrlParameters url = Url("SalesByCity");
		// With Pivoteable false there are no measures: every field, Units included, becomes a
		// dimension fixed on rows and not summarized.
		url.Pivoteable = false;
		String xml = Metadata(Queries, url);
		assertFalse(xml, xml.contains("OLAPMeasure"));
		assertTrue(xml, xml.contains("<OLAPDimension name=\"Units\" displayName=\"Units sold\" description=\"Units\" dataField=\"Units\" defaultPosition=\"rows\" validPositions=\"rows\" align=\"right\" format=\"@N:0\" order=\"ASCENDING\" summarize=\"no\""));
	}

	@Test
	public void urlAxesSetPositionTitleAndOrder() throws Exception
	{
		UrlParameters url = Url("SalesByCity");
		url.AllowChangeOrder = true;
		// Units goes to data. City is titled Town, moves to filters and gets the custom order
		// Salto then Montevideo, each value ended by #-.
		url.Axes = "Units%-%-data%-%-%-DEFAULT%-OrderValues:%-City%-Town%-filters%-%-%-CUSTOM%-OrderValues:Salto#-Montevideo#-%-";
		String xml = Metadata(Queries, url);
		assertTrue(xml, xml.startsWith("<OLAPCube format=\"compact\"><OLAPMeasure name=\"Units\""));
		// The customOrder element follows City's dimension, and Country, which the axes do not
		// name, comes after it.
		assertTrue(xml, xml.contains("<OLAPDimension name=\"City\" displayName=\"Town\" description=\"City\" dataField=\"City\" defaultPosition=\"filters\" validPositions=\"filters;rows;columns\" align=\"left\" format=\"\" order=\"CUSTOM\" summarize=\"yes\" hidden=\"no\"/><customOrder><Value>Salto</Value><Value>Montevideo</Value></customOrder><OLAPDimension name=\"Country\""));
	}

	@Test
	public void defaultFormatFileIsReturnedAsItIs() throws Exception
	{
		File root = folder.getRoot();
		// The queries and objects files are copied into the folder so that a format file can sit
		// next to them.
		Files.copy(Path.of(Queries), root.toPath().resolve("BelviVoQueries.xml"));
		Files.copy(Path.of(Folder + "BelviVoObjects.xml"), root.toPath().resolve("BelviVoObjects.xml"));
		// The file name is the query name followed by FormatProperties.xml.
		Files.writeString(root.toPath().resolve("SalesByCityFormatProperties.xml"), "<OLAPCube format=\"saved\"/>");
		assertEquals("<OLAPCube format=\"saved\"/>", Metadata(new File(root, "BelviVoQueries.xml").getPath(), Url("SalesByCity")));
		// SalesByCountry has no format file in the folder, so its cube is built from its fields.
		assertTrue(Metadata(new File(root, "BelviVoQueries.xml").getPath(), Url("SalesByCountry")).contains("OLAPMeasure name=\"Amount\""));
	}

	@Test
	public void dataProviderHandsOnToItsMetadata() throws Exception
	{
		UrlParameters url = Url("DataProvider3");
		url.Stateful = false;
		String xml = Metadata(Queries, url);
		// With Stateful false, the data provider's cube carries forceDefaultView="yes".
		assertTrue(xml, xml.startsWith("<OLAPCube format=\"compact\" forceDefaultView=\"yes\">"));
		assertTrue(xml, xml.contains("<OLAPMeasure name=\"CustomerBalance\""));
	}
}
