package com.belvivo.runtime.data;

/**
 * A column of a data provider's output: the getter's name and the value it gave.
 */
public class Cell {
	public String Name;
	public String Value;
	/**
	 * Both values are stored as given, null included.
	 */
	public Cell(String name, String value)
	{
		Name = name;
		Value = value;
	}
}
