package com.belvivo.runtime.data;

/**
 * What the data providers file tells of one data provider.
 */
public class DataProviderProperties {
	/**
	 * Starts with Java defaults: null names and false flags until filled.
	 */
	public String Name;
	public boolean IsWebService;
	public boolean IsCollection;
	public String CollectionName;
	public String SdtName;
	public boolean IsBusinessComponent;
}
