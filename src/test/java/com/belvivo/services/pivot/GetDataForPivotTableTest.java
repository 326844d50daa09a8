/*
 * Checks GetDataForPivotTable, which returns the rows of a query or a data provider as OLAPData
 * XML. Queries that WriteQuery writes into the temporary folder run against the Default data
 * store, or against the connection described by the defconninfo XML when they name no dataStore.
 * That connection's username and password arrive encrypted. The tests also cover how dates and
 * markup are written, that a failed read leaves no connection open, and the error messages, one of
 * them in Spanish.
 */
package com.belvivo.services.pivot;

import static com.belvivo.SampleApplication.*;
import static org.junit.Assert.*;

import com.belvivo.exceptions.BelviVoException;
import com.belvivo.runtime.data.UrlParameters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetDataForPivotTableTest {
	/**
	 * JUnit gives each test a new folder and deletes it afterwards, so a queries file written by
	 * one test never reaches another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String Data(String queries, String defconninfo, UrlParameters url) throws BelviVoException
	{
		return new GetDataForPivotTable(ClientCfg, queries, defconninfo, url).Execute();
	}

	/**
	 * Encrypts text so that the service can read it back: AES in ECB mode with PKCS5 padding,
	 * keyed by the first 16 of the 32 bytes of a SHA-256 hash (an AES-128 key), with the result
	 * Base64-encoded.
	 */
	private static String Encrypt(String text) throws Exception
	{
		byte[] hash = MessageDigest.getInstance("SHA-256").digest("YOUR_ENCRYPTION_KEY".getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void rowsOfAQuery() throws Exception
	{
		String xml = Data(Queries, "", Url("SalesByCity"));
		// Query rows quote the name attribute with double quotes, unlike data provider rows, and
		// Amount keeps three decimals.
		assertTrue(xml, xml.startsWith("<OLAPData format=\"jdbc\"><ResultSetData><Row><Column name=\"Country\">Argentina</Column><Column name=\"City\">Buenos Aires</Column><Column name=\"Amount\">2500.750</Column><Column name=\"Units\">20</Column></Row>"));
		assertEquals(4, xml.split("<Row>").length - 1);
	}

	@Test
	public void rowsOfADataProvider() throws Exception
	{
		String xml = Data(Queries, "", Url("DataProvider3"));
		assertEquals(4, xml.split("<Row>").length - 1);
		assertTrue(xml, xml.contains("<Column name='CustomerName'>Pedro Soto</Column>"));
		// With QueryKeyIsId set, the key 3 picks the same object as the name DataProvider3 and
		// gives identical XML.
		UrlParameters url = Url("3");
		url.QueryKeyIsId = true;
		assertEquals(xml, Data(Queries, "", url));
	}

	@Test
	public void yearOneThousandIsAnEmptyDateAndMarkupIsEscaped() throws Exception
	{
		String queries = WriteQuery(folder.getRoot(), "dataStore=\"Default\"", "<SQL>SELECT DATE '1000-01-01', TIMESTAMP '2024-02-05 10:20:30.5', 'Trinidad &amp; Tobago &lt;TT&gt;'</SQL><Fields>"
			+ "<Field name=\"Empty\" type=\"System.DateTime\"/><Field name=\"Stamp\" type=\"System.DateTime\"/><Field name=\"Country\" type=\"System.String\"/></Fields>");
		// The year-1000 date comes out as an empty column, the timestamp loses its fraction of a
		// second (10:20:30.5 becomes 10:20:30), and the text is escaped in the output.
		assertTrue(Data(queries, "", Url("Test")).contains("<Row><Column name=\"Empty\"></Column><Column name=\"Stamp\">2024-02-05 10:20:30</Column>"
			+ "<Column name=\"Country\">Trinidad &amp; Tobago &lt;TT&gt;</Column></Row>"));
	}

	@Test
	public void defaultConnectionWithAnEncryptedUsername() throws Exception
	{
		// With no dataStore attribute, the query runs on the connection that defconninfo
		// describes.
		String queries = WriteQuery(folder.getRoot(), "", "<SQL>SELECT City FROM Sales WHERE Country = 'Chile'</SQL><Fields><Field name=\"City\" type=\"System.String\"/></Fields>");
		// Both credentials pass through Encrypt, so the service has to decrypt them to log in to
		// H2 as reader with password secret.
		String defconninfo = "<ConnectionInfo><ConnectionDBMS>H2</ConnectionDBMS><Username>" + Encrypt("reader") + "</Username><Password>" + Encrypt("secret")
			+ "</Password><Database>defconn</Database><Server/><JDBCDriver/><JDBCURL>jdbc:h2:mem:defconn</JDBCURL><JDBCDriverClass>org.h2.Driver</JDBCDriverClass><Port/></ConnectionInfo>";
		// The database lives while this connection, which made it with that user, is open.
		try (Connection owner = DriverManager.getConnection("jdbc:h2:mem:defconn;INIT=RUNSCRIPT FROM 'classpath:sales.sql'", "reader", "secret")) {
			// The Sales table that sales.sql created in that same database gives Santiago among
			// Chile's cities.
			assertTrue(Data(queries, defconninfo, Url("Test")).contains("<Row><Column name=\"City\">Santiago</Column></Row>"));
		}
	}

	@Test
	public void aFailedReadClosesTheConnection() throws Exception
	{
		// The query names one field for its two columns, so reading the rows fails.
		String queries = WriteQuery(folder.getRoot(), "", "<SQL>SELECT 1, 2</SQL><Fields><Field name=\"One\" type=\"System.Int32\"/></Fields>");
		// The service opens jdbc:h2:mem:closed itself, and no connection of the test holds this
		// database while the query runs.
		String defconninfo = "<ConnectionInfo><ConnectionDBMS>H2</ConnectionDBMS><Username>" + Encrypt("reader") + "</Username><Password>" + Encrypt("secret")
			+ "</Password><Database>closed</Database><Server/><JDBCDriver/><JDBCURL>jdbc:h2:mem:closed</JDBCURL><JDBCDriverClass>org.h2.Driver</JDBCDriverClass><Port/></ConnectionInfo>";
		// Only the failure itself is checked, not its message.
		try {
			Data(queries, defconninfo, Url("Test"));
			fail("a row with more columns than fields was read");
		} catch (BelviVoException e) {
		}
		// An in-memory database lasts while a connection to it is open: this one must be alone.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:closed", "reader", "secret");
			ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
			rs.next();
			// One session means only this connection is open, so the service closed its own
			// connection after the failed read; had it stayed open, the count would be 2.
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	public void errorsArriveWithTheirMessage() throws Exception
	{
		// A queries path in a folder without BelviVoObjects.xml fails on that file, and the
		// message names its full path.
		assertError(Folder + "Missing/BelviVoQueries.xml", Url("SalesByCity"), "Could not find the file " + Folder + "Missing/BelviVoObjects.xml");
		UrlParameters url = Url("0");
		url.QueryKeyIsId = true;
		// The id 0 gives the no-query message, and Language spa gives the same error in Spanish.
		assertError(Queries, url, "No query has been assigned");
		url.Language = "spa";
		assertError(Queries, url, "No se asignó ninguna consulta");
		String queries = WriteQuery(folder.getRoot(), "dataStore=\"Default\"", "<SQL>SELECT Nothing FROM Nowhere</SQL><Fields/>");
		// The database's own error text reaches the message, and H2 names the missing table in
		// upper case.
		assertError(queries, Url("Test"), "NOWHERE");
		Files.writeString(Path.of(queries), "<Queries/>");
		// A queries file without the query gives the does-not-exist message, and once the file is
		// deleted the message names its path.
		assertError(queries, Url("Test"), "The query Test does not exist");
		new File(queries).delete();
		assertError(queries, Url("Test"), "Could not find the file " + queries);
	}

	/**
	 * Passes when the message contains message anywhere, so errors may carry extra text around it,
	 * as the database ones do.
	 */
	private static void assertError(String queries, UrlParameters url, String message)
	{
		try {
			Data(queries, "", url);
			fail("no error for " + message);
		} catch (BelviVoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
