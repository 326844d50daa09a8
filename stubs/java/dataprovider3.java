/*
 * Stand-in for a generated data provider of the calling application: outputs the collection of
 * its customers.
 */
import java.util.Calendar;

public class dataprovider3 {
	public dataprovider3(int remotehandle)
	{
	}

	private static SdtCustomers_Customer Customer(int id, String name, String country, double balance, int year, int month, int day)
	{
		Calendar since = Calendar.getInstance();
		since.clear();
		since.set(year, month - 1, day);
		return new SdtCustomers_Customer(new StructSdtCustomers_Customer(id, name, country, balance, since.getTime()));
	}

	public void execute(GxObjectCollection[] aP0)
	{
		GxObjectCollection customers = new GxObjectCollection(SdtCustomers_Customer.class, "Customers.Customer", "BelviVo");
		customers.add(Customer(1, "Ana Pérez", "Uruguay", 1250.5, 2019, 3, 15));
		customers.add(Customer(2, "Juan Gómez", "Argentina", 830.25, 2020, 11, 2));
		customers.add(Customer(3, "Lucía Díaz", "Uruguay", 410.0, 2021, 6, 30));
		customers.add(Customer(4, "Pedro Soto", "Chile", 2200.75, 2018, 1, 9));
		aP0[0] = customers;
	}
}
