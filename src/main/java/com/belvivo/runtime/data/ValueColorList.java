/*
 * Keeps value/color pairs in list order and, once LoadDictionary has run, a lookup from trimmed
 * value to color.
 */
package com.belvivo.runtime.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ValueColorList {
	public List ColorList = new ArrayList();
	public boolean ListHasValues = false;
	public Map ColorDictionary = new HashMap();
	public ValueColorList ()
	{
		ListHasValues = false;
	}
	
	/**
	 * Keys are trimmed values, and when two entries share a value the first one keeps its color.
	 * Entries added to ColorList afterwards are missing from the dictionary until this runs again.
	 */
	public void LoadDictionary()
	{
		for (Iterator it = ColorList.iterator(); it.hasNext();) {
			ValueColor c = (ValueColor) it.next();
			if (!ColorDictionary.containsKey(c.Value.trim()))
				ColorDictionary.put(c.Value.trim(), c.Color);
		}
	}
}
