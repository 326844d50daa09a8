/*
 * Checks the default output type read from the sample objects file, and the generator's name.
 */
package com.belvivo.services;

import static com.belvivo.SampleApplication.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class DefaultOutputTypeResolverTest {
	@Test
	public void outputTypeWithoutItsPrefixOrPivotTable() throws Exception
	{
		String objects = Folder + "BelviVoObjects.xml";
		// Of these keys only SalesByCountry gives a chart type, Bar; another query, a data
		// provider and an unknown key give PivotTable.
		assertEquals("Bar", new DefaultOutputTypeResolver(objects, Url("SalesByCountry")).Execute());
		assertEquals("PivotTable", new DefaultOutputTypeResolver(objects, Url("SalesByCity")).Execute());
		assertEquals("PivotTable", new DefaultOutputTypeResolver(objects, Url("DataProvider4")).Execute());
		assertEquals("PivotTable", new DefaultOutputTypeResolver(objects, Url("Unknown")).Execute());
	}

	@Test
	public void generatorIsJava()
	{
		assertEquals("Java", new GetGenerator().Execute());
	}
}
