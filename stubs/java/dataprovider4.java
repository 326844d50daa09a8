/*
 * Stand-in for a generated data provider of the calling application: outputs the customers of one
 * country, out of dataprovider3's customers.
 */
public class dataprovider4 {
	public dataprovider4(int remotehandle)
	{
	}

	public void execute(String country, SdtCustomers[] aP1)
	{
		GxObjectCollection[] all = new GxObjectCollection[1];
		new dataprovider3(-1).execute(all);
		SdtCustomers result = new SdtCustomers();
		result.getStruct().setCountry(country);
		for (int i = 1; i <= all[0].getItemCount(); i++)
		{
			StructSdtCustomers_Customer customer = ((SdtCustomers_Customer) all[0].item(i)).getStruct();
			if (customer.getCustomerCountry().equals(country))
				result.getStruct().getCustomer().add(customer);
		}
		aP1[0] = result;
	}
}
