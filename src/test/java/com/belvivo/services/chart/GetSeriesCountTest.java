/*
 * Checks that GetSeriesCount counts the chart's data fields as the URL's Axes place them, and that
 * it refuses a data provider by throwing a BelviVoException with a fixed message.
 */
package com.belvivo.services.chart;

import static com.belvivo.SampleApplication.*;
import static org.junit.Assert.*;

import com.belvivo.exceptions.BelviVoException;
import com.belvivo.runtime.data.UrlParameters;

import org.junit.Test;

public class GetSeriesCountTest {
	@Test
	public void countsTheDataFieldsOfTheQueryAsTheUrlPlacesThem() throws Exception
	{
		UrlParameters url = Url("SalesByCity");
		assertEquals("2", new GetSeriesCount(ClientCfg, Queries, "", url).Execute());
		// With Units placed on rows, one data field is left, so the count falls from 2 to 1.
		url.Axes = "Units%-%-rows%-%-%-DEFAULT%-OrderValues:%-";
		assertEquals("1", new GetSeriesCount(ClientCfg, Queries, "", url).Execute());
	}

	@Test
	public void refusesADataProvider() throws Exception
	{
		try {
			new GetSeriesCount(ClientCfg, Queries, "", Url("DataProvider3")).Execute();
			fail("a data provider was counted as a chart");
		} catch (BelviVoException e) {
			// Only the exception's exact message is checked; the fail call just above it catches a
			// count that returns normally.
			assertEquals("A data provider cannot be shown as a chart", e.getMessage());
		}
	}
}
