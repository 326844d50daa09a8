/*
 * Stand-in for a generated application's Customers.Customer data type: wraps its structure.
 */
public class SdtCustomers_Customer {
	private StructSdtCustomers_Customer my_struct;

	public SdtCustomers_Customer()
	{
		this(new StructSdtCustomers_Customer());
	}

	SdtCustomers_Customer(StructSdtCustomers_Customer struct)
	{
		my_struct = struct;
	}

	public StructSdtCustomers_Customer getStruct()
	{
		return my_struct;
	}
}
