/*
 * Pairs a value text with the color it is drawn in; the shorter constructors fill the missing part
 * with an empty string or null.
 */
package com.belvivo.runtime.data;

import java.awt.Color;

public class ValueColor {
	public String Value;
	public Color Color;
	public ValueColor (String v, Color c)
	{
		Value = v;
		Color = c;
	}
	public ValueColor (String v)
	{
		this(v, null);
	}
	public ValueColor (Color c)
	{
		this("",c);
	}
	public ValueColor ()
	{
		this("",null);
	}
}
