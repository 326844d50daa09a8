/*
 * A field's sort type, plus the values of a custom order.
 */
package com.belvivo.runtime.data;

import java.util.ArrayList;
import java.util.List;

public class QueryFieldOrder {
	public int OrderType;
	/**
	 * Starts empty whichever constructor runs.
	 */
	public List Values = new ArrayList();
	
	public QueryFieldOrder()
	{
		OrderType = QueryFieldOrderType.DEFAULT;
	}
	
	/**
	 * An unknown or empty word gives DEFAULT.
	 */
	public QueryFieldOrder(String ordertype)
	{
		OrderType = QueryFieldOrderType.ConvertFromString(ordertype);
	}
}
