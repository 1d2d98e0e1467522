/*
 * Builds one chart series holding the number of brick values stored on each of the last days,
 * ending today in the configured zone. Each point pairs a day's midnight in milliseconds with the
 * count for the window from that midnight to the next. The series is written as JSON under the
 * docroot through FileMonitorSingleton, and the method returns whatever that write reports.
 */
package com.jalmefen.sensors.businesslogic;

import com.jalmefen.sensors.config.PropertiesFileReader;
import com.jalmefen.sensors.filetrigger.FileMonitorSingleton;
import com.jalmefen.sensors.json.TransformDataToJasonFileFormat;
import com.jalmefen.sensors.util.TimeStampProducer;
import com.jalmefen.util.global.dto.JSONBrickValueDataTimeSeries;
import com.tortario.serverside.hibernate.facade.BricksValueFacade;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The figures of the index page of the presentation
 */
public class PrepareIndexView {

	private static Logger logger = Logger.getLogger(PrepareIndexView.class);

	// the number of brick values stored on each of the last days (today included), oldest day first, as JSON file into the docroot
	public boolean createJsonFileDataPointsTotal(int days, String filename) {
		logger.info("----> PrepareIndexView.createJsonFileDataPointsTotal(" + days + ", " + filename + ")");
		LocalDate today = TimeStampProducer.createTimestampForTimeZone(PropertiesFileReader.getInstance().get3LetterTimeZoneCode()).toLocalDateTime().toLocalDate();
		BricksValueFacade bvf = new BricksValueFacade();
		Object[][] data = new Object[days][];
		for (int i = 0; i < days; i++) {
			// Index 0 is the oldest day: with days = 3, i = 0 gives today − 2 and i = 2 gives
			// today. days = 0 yields an empty series; a negative value makes the array allocation
			// throw.
			LocalDate day = today.minusDays(days - 1 - i);
			Timestamp from = Timestamp.valueOf(day.atStartOfDay());
			// Timestamp.valueOf reads the local midnight in the JVM default zone, so the x value
			// is the epoch milliseconds of that instant.
			data[i] = new Object[] { from.getTime(), bvf.countBrickValuesBetween(from, Timestamp.valueOf(day.plusDays(1).atStartOfDay())) };
		}
		List<JSONBrickValueDataTimeSeries> series = new ArrayList<JSONBrickValueDataTimeSeries>();
		series.add(TransformDataToJasonFileFormat.createSeries("data points", data));
		// The docroot value is joined directly to the file name, so it has to end with a path
		// separator.
		String pathfilename = PropertiesFileReader.getInstance().getProperty("docroot") + filename;
		boolean retval = FileMonitorSingleton.getInstance().createFileAsEvent(pathfilename, TransformDataToJasonFileFormat.toJson(series));
		logger.info("<---- PrepareIndexView.createJsonFileDataPointsTotal(" + pathfilename + ") " + retval);
		return retval;
	}
}
