/*
 * Runs ExecuteDataProvider's built-in self-check and expects the XML for dataprovider3 with
 * exactly four rows.
 */
package com.belvivo.runtime;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExecuteDataProviderTest {
	@Test
	public void selfCheckHoldsTheRowsOfDataprovider3()
	{
		String xml = ExecuteDataProvider.Test();
		assertTrue(xml, xml.startsWith("<Result><ErrorIni>iniperfect</ErrorIni><DPName>dataprovider3</DPName><SDTName>SdtCustomers_Customer</SDTName><OLAPData"));
		assertTrue(xml, xml.endsWith("</OLAPData></Result>"));
		// Four rows split into five pieces.
		assertEquals(4, xml.split("<Row>").length - 1);
	}
}
