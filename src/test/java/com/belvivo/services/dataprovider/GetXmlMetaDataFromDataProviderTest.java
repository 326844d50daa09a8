/*
 * Checks the data provider metadata services: GetXmlMetaDataFromDataProvider describes the
 * provider's output as an OLAPCube of dimensions and measures, and GetSeriesCountFromDataProvider
 * counts its measures. With an empty axes map, the fields take their default roles. A map and
 * order filled by UrlParameters.GetQueryFieldFormatList from an axes string set positions and
 * titles, and they leave out the fields the string does not name.
 */
package com.belvivo.services.dataprovider;

import static com.belvivo.SampleApplication.*;
import static org.junit.Assert.*;

import com.belvivo.runtime.data.UrlParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GetXmlMetaDataFromDataProviderTest {
	@Test
	public void levelZeroGivesDimensionsAndTheLastLevelMeasures() throws Exception
	{
		String xml = new GetXmlMetaDataFromDataProvider(DataProviders, new HashMap(), new ArrayList(), Url("DataProvider4"), ClientCfg, false).Execute();
		assertTrue(xml, xml.contains("<OLAPDimension name=\"Country\" displayName=\"Country\" description=\"Country\" dataField=\"Country\" defaultPosition=\"rows\""));
		assertTrue(xml, xml.contains("<OLAPMeasure name=\"CustomerBalance\""));
		assertTrue(xml, xml.contains("<OLAPDimension name=\"CustomerSince\""));
		// Country at the top level and the customers' CustomerSince become dimensions, and
		// CustomerBalance is the one measure.
		assertEquals(1, xml.split("OLAPMeasure").length - 1);
	}

	@Test
	public void urlAxesLeaveOutTheFieldsTheyDoNotName() throws Exception
	{
		Map axes = new HashMap();
		List order = new ArrayList();
		UrlParameters url = Url("DataProvider4");
		// Each field takes seven entries, each ended by %-: name, title, position, two empty
		// entries, the order type and an OrderValues list. Here CustomerBalance is titled Balance
		// on data, and Country goes to columns.
		UrlParameters.GetQueryFieldFormatList("CustomerBalance%-Balance%-data%-%-%-DEFAULT%-OrderValues:%-Country%-%-columns%-%-%-DEFAULT%-OrderValues:%-", axes, order);
		String xml = new GetXmlMetaDataFromDataProvider(DataProviders, axes, order, url, ClientCfg, true).Execute();
		// The measure named first in the axes string leads the cube.
		assertTrue(xml, xml.startsWith("<OLAPCube format=\"compact\"><OLAPMeasure name=\"CustomerBalance\" displayName=\"Balance\""));
		assertTrue(xml, xml.contains("<OLAPDimension name=\"Country\" displayName=\"Country\" description=\"Country\" dataField=\"Country\" defaultPosition=\"columns\""));
		assertFalse(xml, xml.contains("CustomerName"));
	}

	@Test
	public void seriesCountIsTheNumberOfMeasures() throws Exception
	{
		assertEquals("1", new GetSeriesCountFromDataProvider(DataProviders, Url("DataProvider4"), ClientCfg, false).Execute());
		UrlParameters url = Url("DataProvider4");
		// Placing CustomerId on data as well makes it a second measure, so the count rises from 1
		// to 2.
		url.Axes = "CustomerId%-%-data%-%-%-DEFAULT%-OrderValues:%-CustomerBalance%-%-data%-%-%-DEFAULT%-OrderValues:%-";
		assertEquals("2", new GetSeriesCountFromDataProvider(DataProviders, url, ClientCfg, false).Execute());
	}
}
