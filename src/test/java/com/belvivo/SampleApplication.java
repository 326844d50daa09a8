package com.belvivo;

import com.belvivo.runtime.data.UrlParameters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The sample application's files in target/classes, the URL of a request, and a folder of one
 * query of the test's own.
 */
public class SampleApplication {
	/**
	 * Resolved against the working directory. The trailing "/" lets file names be appended.
	 */
	public static final String Folder = new File("target/classes").getAbsolutePath() + "/";
	public static final String ClientCfg = Folder + "client.cfg";
	public static final String Queries = Folder + "BelviVoQueries.xml";
	public static final String DataProviders = Folder + "BelviVoDataProviders.xml";

	public static UrlParameters Url(String querykey)
	{
		// The second argument is the query key; all the others are the same for every test.
		return new UrlParameters(false, querykey, false, "Bar", false, "", "", "", true, false, false, "eng", "", "", "", "", false, true);
	}

	/**
	 * Writes the queries and objects files of one query named Test, with the given attributes and
	 * children, into folder and gives the queries file's path.
	 */
	public static String WriteQuery(File folder, String attributes, String children) throws Exception
	{
		// The objects file holds the same Test query, id 1, with an empty DefaultOutput type.
		Files.writeString(new File(folder, "BelviVoObjects.xml").toPath(), "<Objects><Object id=\"1\" name=\"Test\" type=\"Query\"><DefaultOutput type=\"\"/></Object></Objects>");
		File queries = new File(folder, "BelviVoQueries.xml");
		// attributes go inside the Query tag, for example dataStore="Default". children is raw
		// XML, so callers escape < and & themselves. Each call overwrites both files.
		Files.writeString(queries.toPath(), "<Queries><Query id=\"1\" name=\"Test\" " + attributes + ">" + children + "</Query></Queries>", StandardCharsets.UTF_8);
		return queries.getPath();
	}
}
