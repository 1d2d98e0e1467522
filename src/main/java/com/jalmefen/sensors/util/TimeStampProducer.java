package com.jalmefen.sensors.util;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

/**
 * Timestamps of now: as wall clock time of a time zone, or as UTC text.
 */
public class TimeStampProducer {

	private static final DateTimeFormatter CONST_UTC_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter CONST_UTC_FILENAME_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS");

	// now as the wall clock time of the time zone (e.g. UTC, CET)
	public static Timestamp createTimestampForTimeZone(String timezone) {
		Timestamp retval = Timestamp.valueOf(LocalDateTime.now(TimeZone.getTimeZone(timezone).toZoneId()));
		return retval;
	}

	// now in UTC as text: yyyy-MM-dd HH:mm:ss
	public static String createTimestampWithTimeZoneUTC() {
		String retval = LocalDateTime.now(ZoneOffset.UTC).format(CONST_UTC_FORMAT);
		return retval;
	}

	// now in UTC as text fit for a folder name, to the millisecond: yyyyMMdd_HHmmss_SSS
	public static String createTimestampWithTimeZoneUTCForFileName() {
		String retval = LocalDateTime.now(ZoneOffset.UTC).format(CONST_UTC_FILENAME_FORMAT);
		return retval;
	}
}
