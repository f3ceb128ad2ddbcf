/*
 * Parses the server's ISO 8601 timestamps into Calendars. One regex captures the fields, and a
 * strict Calendar builds the instant from them. Text without a zone is read as device-local time.
 * With Z or an offset, the fields are read in GMT and the offset is then taken off by hand. The
 * result is always returned as a new Calendar in the device's default zone.
 */
package com.belriza.utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the server's ISO 8601 date-times, e.g. 2013-06-10T09:30:00, 2013-06-10T09:30:00.123+03:00.
 */
public class ISO8601 {

	// date, time, optional fraction of a second, optional zone (Z, +03:00 or +0300)
	private static final Pattern FORMAT = Pattern.compile(
			"(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?");

	/**
	 * The moment as a Calendar in the device's time zone. Without a zone the text is read as local
	 * time. Any other text, or a date or time that does not exist, throws ParseException.
	 */
	public static Calendar toCalendar(String text) throws ParseException {
		// null is matched as "", so it fails like any other bad text with a ParseException and not
		// with a NullPointerException.
		Matcher m = FORMAT.matcher(text == null ? "" : text);
		if (!m.matches())
			throw new ParseException("Geçersiz ISO 8601 tarihi: " + text, 0);

		String zone = m.group(8);
		// With a zone the fields are set in GMT, so the offset can then be removed as plain
		// milliseconds.
		Calendar calendar = Calendar.getInstance(zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone("GMT"));
		// Non-lenient, so e.g. 2013-02-30 or hour 25 throw when computed instead of rolling into
		// the next month or day.
		calendar.setLenient(false);
		// clear() resets the milliseconds and other fields that getInstance filled from the
		// current time.
		calendar.clear();
		// Calendar months count from 0, so "06" becomes 5.
		calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
				Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
		if (m.group(7) != null)
			calendar.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));

		long millis;
		try {
			// A non-lenient Calendar validates its fields only here, when they are turned into
			// milliseconds, so the invalid-date exception is caught around this call.
			millis = calendar.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			throw new ParseException("Geçersiz ISO 8601 tarihi: " + text, 0);
		}
		if (zone != null && !zone.equals("Z")) {
			// Hours are characters 1-2 and minutes the last two, so "+03:00" and "+0300" both give
			// 180 minutes.
			int minutes = Integer.parseInt(zone.substring(1, 3)) * 60 + Integer.parseInt(zone.substring(zone.length() - 2));
			// Local time is UTC plus the offset, so the offset is subtracted: 09:30 at +03:00
			// becomes 06:30 UTC, and a minus sign adds instead.
			millis -= (zone.charAt(0) == '-' ? -minutes : minutes) * 60000L;
		}

		// A new Calendar in the default zone shows the same instant in device-local fields.
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(millis);
		return result;
	}
}
