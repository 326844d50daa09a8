package com.belvivo.helpers;

import com.belvivo.runtime.data.QueryElementAxis;
import com.belvivo.runtime.data.QueryField;

import java.util.Iterator;
import java.util.List;

public class ChartHelper {
	/**
	 * In field order, Data fields go to series and the fields on any other axis but None to
	 * categories.
	 */
	public static void GetCategoriesAndSeries(List fields, List categories, List series)
	{
		// Fields on the None axis go to neither list. Both lists are only appended to, so callers
		// pass them empty.
		for (Iterator it = fields.iterator(); it.hasNext();)
		{
			// Every element must be a QueryField, or the cast throws ClassCastException.
			QueryField f = (QueryField) it.next();
			if (f.Format.getAxis() == QueryElementAxis.Data)
				series.add(f);
			else if (f.Format.getAxis() != QueryElementAxis.None)
				categories.add(f);
		}
	}
}
