/*
 * Stand-in for a generated application's structure of the Customers data type: a country and its
 * customers.
 */
import java.util.Vector;

public class StructSdtCustomers {
	private String my_country = "";
	private Vector my_customer = new Vector();

	public String getCountry() { return my_country; }
	public Vector getCustomer() { return my_customer; }

	void setCountry(String country)
	{
		my_country = country;
	}
}
