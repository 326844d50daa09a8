/*
 * Stand-in for the code generator runtime's config reader (com.genexus.util.IniFile): reads the
 * "[section]" and "key=value" lines of a client.cfg. The runtime's key for encrypted values is not
 * to be had, so getPropertyEncrypted reads such values as they are stored, in clear.
 */
package com.genexus.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class IniFile {
	private Map my_values = new HashMap();

	public IniFile(String path)
	{
		String section = "";
		try (BufferedReader input = new BufferedReader(new FileReader(path)))
		{
			String line;
			while ((line = input.readLine()) != null)
			{
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]"))
					section = line.substring(1, line.length() - 1).trim();
				else if (line.indexOf('=') != -1)
					my_values.put(section + "\n" + line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
			}
		}
		catch (Exception e)
		{
			//A file that can't be read has no properties
		}
	}

	//The value of key in section; null when absent
	public String getProperty(String section, String key)
	{
		return (String) my_values.get(section + "\n" + key);
	}

	//The value as stored: this stand-in has no key to decrypt it with
	public String getPropertyEncrypted(String section, String key)
	{
		return getProperty(section, key);
	}
}
