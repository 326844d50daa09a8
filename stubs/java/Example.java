/*
 * Example of a caller: stands in for the web layer that builds UrlParameters from its request and
 * calls the services with the paths of the sample application's files in target/classes.
 */
import com.belvivo.runtime.data.UrlParameters;
import com.belvivo.services.chart.GetDataForChart;
import com.belvivo.services.pivot.GetDataForPivotTable;
import com.belvivo.services.pivot.GetMetadataForPivotTable;

import java.io.File;

public class Example {
	//The request's parameters: the object by name, a Bar chart, pivotable, English
	private static UrlParameters Request(String querykey, String queryparameters)
	{
		return new UrlParameters(false, querykey, false, "Bar", false, "", "", "", true, false, false, "eng", "", queryparameters, "", "", false, true);
	}

	public static void main(String[] args) throws Exception
	{
		String folder = new File(Example.class.getResource("/client.cfg").toURI()).getParent() + File.separator;
		String clientcfg = folder + "client.cfg";
		String queries = folder + "BelviVoQueries.xml";

		System.out.println("Chart of SalesByCountry:");
		System.out.println(new GetDataForChart(clientcfg, queries, "", Request("SalesByCountry", "")).Execute());

		UrlParameters year = Request("SalesByCity", "Year%-2024%-");
		System.out.println("Pivot metadata of SalesByCity:");
		System.out.println(new GetMetadataForPivotTable(clientcfg, queries, "", year).Execute());
		System.out.println("Pivot data of SalesByCity, Year 2024:");
		System.out.println(new GetDataForPivotTable(clientcfg, queries, "", year).Execute());

		System.out.println("Pivot data of DataProvider3:");
		System.out.println(new GetDataForPivotTable(clientcfg, queries, "", Request("DataProvider3", "")).Execute());
	}
}
