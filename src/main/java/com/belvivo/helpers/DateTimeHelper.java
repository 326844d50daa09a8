package com.belvivo.helpers;

import com.belvivo.io.ReadIniFile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes dates in the user's order, DATE_FMT of client.cfg: DMY, MDY or YMD.
 */
public class DateTimeHelper {
	/**
	 * Groups 1 to 3 are the date parts in written order; groups 4 to 6 are hour, minute and the
	 * optional second. The first and third parts take up to four digits, so either can be the
	 * year.
	 */
	private static final Pattern datepattern = Pattern.compile("(\\d{1,4})[/-](\\d{1,2})[/-](\\d{1,4})(?: (\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");
	/**
	 * Static and shared: ReadPreferences changes the order for every later parse and format.
	 */
	private static String dateorder = "MDY";
	
	/**
	 * Reads DATE_FMT; MDY when it is absent or the file cannot be read.
	 */
	public static void ReadPreferences(String clientcfg)
	{
		// Upper-cased, so "dmy" counts as DMY.
		String order = new ReadIniFile(clientcfg).GetValue("DATE_FMT").toUpperCase();
		if (order.equals("DMY") || order.equals("YMD"))
			dateorder = order;
		else
			dateorder = "MDY";
	}
	
	/**
	 * A date in the user's order, "/" or "-" between its parts, with an optional " HH:mm" or
	 * " HH:mm:ss". Text that is no such date raises an IllegalArgumentException.
	 */
	public static Calendar ParseDateTime(String value)
	{
		Matcher m = datepattern.matcher(value.trim());
		try
		{
			if (!m.matches())
				throw new IllegalArgumentException();
			// The group is the letter's position plus one. For DMY, "31/12/2023" gives year from
			// group 3 = 2023, month 12, day 31.
			int year = Integer.parseInt(m.group(dateorder.indexOf('Y') + 1));
			int month = Integer.parseInt(m.group(dateorder.indexOf('M') + 1));
			int day = Integer.parseInt(m.group(dateorder.indexOf('D') + 1));
			Calendar c = Calendar.getInstance();
			// Clearing drops the current time, so a date without time is midnight with zero
			// milliseconds.
			c.clear();
			c.setLenient(false);
			c.set(year, month - 1, day);
			if (m.group(4) != null)
			{
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
				c.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
				if (m.group(6) != null)
					c.set(Calendar.SECOND, Integer.parseInt(m.group(6)));
			}
			//A non-lenient calendar refuses a day, month or time that does not exist here
			c.getTime();
			return c;
		}
		catch (IllegalArgumentException e)
		{
			// Also catches the calendar's refusal from getTime. The message keeps the text as
			// given but not the cause.
			throw new IllegalArgumentException("Not a date in " + dateorder + " order: " + value);
		}
	}
	
	/**
	 * The date in the user's order with "/", and " HH:mm:ss" when withtime.
	 */
	public static String ConvertDateToString(boolean withtime, Date value)
	{
		// For DMY this gives "dd/MM/yyyy/", and the next line cuts the last "/". Each replacement
		// leaves letters the later ones do not look for.
		String pattern = dateorder.replace("D", "dd/").replace("M", "MM/").replace("Y", "yyyy/");
		pattern = pattern.substring(0, pattern.length() - 1);
		if (withtime)
			pattern += " HH:mm:ss";
		// A new formatter per call, since SimpleDateFormat must not be shared between threads.
		return new SimpleDateFormat(pattern).format(value);
	}
}
