/*
 * Axis codes; each is the index of its word in QueryFieldFormat's positions.
 */
package com.belvivo.runtime.data;

public class QueryElementAxis {
	public static final int Row = 0;
	public static final int Column = 1;
	public static final int Filter = 2;
	public static final int Data = 3;
	public static final int None = 4;
}
