/*
 * Checks that ReadIniFile trims around keys and values, keeps equals signs inside a value, and
 * returns "" for a key with no value.
 */
package com.belvivo.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadIniFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void valueKeepsItsEqualsSigns() throws Exception
	{
		File ini = folder.newFile("client.cfg");
		// DB_URL's value holds a second equals sign, and DATE_FMT has spaces around its own.
		Files.writeString(ini.toPath(), "[Client]\nDATE_FMT = DMY\nDB_URL=jdbc:h2:mem:sales;MODE=MySQL\nEMPTY=\n");
		ReadIniFile reader = new ReadIniFile(ini.getPath());
		assertEquals("DMY", reader.GetValue("DATE_FMT"));
		assertEquals("jdbc:h2:mem:sales;MODE=MySQL", reader.GetValue("DB_URL"));
		assertEquals("", reader.GetValue("EMPTY"));
	}
}
