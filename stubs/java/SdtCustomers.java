/*
 * Stand-in for a generated application's Customers data type: wraps its structure.
 */
public class SdtCustomers {
	private StructSdtCustomers my_struct = new StructSdtCustomers();

	public StructSdtCustomers getStruct()
	{
		return my_struct;
	}
}
