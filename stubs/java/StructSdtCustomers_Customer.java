/*
 * Stand-in for a generated application's structure of the Customers.Customer data type.
 */
import java.util.Date;

public class StructSdtCustomers_Customer {
	private int my_id;
	private String my_name;
	private String my_country;
	private double my_balance;
	private Date my_since;

	public StructSdtCustomers_Customer()
	{
	}

	StructSdtCustomers_Customer(int id, String name, String country, double balance, Date since)
	{
		my_id = id;
		my_name = name;
		my_country = country;
		my_balance = balance;
		my_since = since;
	}

	public int getCustomerId() { return my_id; }
	public String getCustomerName() { return my_name; }
	public String getCustomerCountry() { return my_country; }
	public double getCustomerBalance() { return my_balance; }
	public Date getCustomerSince() { return my_since; }
}
