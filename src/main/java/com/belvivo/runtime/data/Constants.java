package com.belvivo.runtime.data;

/**
 * The name parts of the definition files; the services find the objects and data providers files
 * by putting their part in place of the queries one.
 */
public class Constants {
	/**
	 * With ".xml" these are the file names the sample application uses, such as
	 * BelviVoQueries.xml.
	 */
	public static final String gxplorerqueriesname = "BelviVoQueries";
	public static final String gxplorerobjectsname = "BelviVoObjects";
	public static final String gxplorerdataprovidersname = "BelviVoDataProviders";
}
