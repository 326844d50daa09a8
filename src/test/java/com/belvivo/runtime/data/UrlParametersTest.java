/*
 * Checks how UrlParameters splits strings joined by "%-": parameter values, seven-part axis groups
 * and color lists.
 */
package com.belvivo.runtime.data;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UrlParametersTest {
	@Test
	public void parameterValuesEndAtSeparatorDashAndKeepADoubledSeparator()
	{
		// Only the values come back, and Rate's value keeps two percent signs from the run before
		// its dash.
		assertEquals(Arrays.asList("50%%", "b"), UrlParameters.GetParametersValues("Rate%-50%%%%%-Name%-b"));
	}

	@Test
	public void axesComeInGroupsOfSevenAndTheFirstOfANameWins()
	{
		Map axes = new HashMap();
		List order = new ArrayList();
		// The second City group is ignored and the three-part Country group adds nothing, so order
		// holds only City; OrderValues are split at "#-".
		UrlParameters.GetQueryFieldFormatList("City%-Town%-filters%-ZZ9%-255%-custom%-OrderValues:Salto#-Rivera#-%-"
			+ "City%-Again%-data%-%-%-DESCENDING%-OrderValues:%-Country%-Country%-rows", axes, order);
		assertEquals(Arrays.asList("City"), order);
		QueryField city = (QueryField) axes.get("City");
		assertEquals("Town", city.Title);
		assertEquals(QueryElementAxis.Filter, city.Format.getAxis());
		assertEquals("ZZ9", city.Picture);
		assertEquals(new Color(255), city.Color);
		assertEquals(QueryFieldOrderType.CUSTOM, city.Order.OrderType);
		assertEquals(Arrays.asList("Salto", "Rivera"), city.Order.Values);
	}

	@Test
	public void colorListWithValuesKeepsOnlyTheColoredValues()
	{
		// Entries pair a color with a value; pairs with an empty value are dropped, and a list
		// with none reports ListHasValues false.
		ValueColorList colors = UrlParameters.getColorValuesList("255%-Chile%-65280%-%-16711680%-Uruguay%-");
		assertTrue(colors.ListHasValues);
		assertEquals(2, colors.ColorList.size());
		assertEquals(new Color(16711680), colors.ColorDictionary.get("Uruguay"));
		assertFalse(UrlParameters.getColorValuesList("255%-%-65280%-%-").ListHasValues);
	}
}
