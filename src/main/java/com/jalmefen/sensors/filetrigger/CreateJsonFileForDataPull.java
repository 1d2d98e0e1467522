/*
 * Turns the stored daily history rows of one brick into three parallel chart series, min, max and
 * avg, and writes them as one JSON list under the docroot. Each point pairs the history date in
 * milliseconds with that day's value. The series keep the order in which BricksHistoryFacade
 * returns the rows. A brick without history still yields a file with three empty series.
 */
package com.jalmefen.sensors.filetrigger;

import com.jalmefen.sensors.config.PropertiesFileReader;
import com.jalmefen.sensors.json.TransformDataToJasonFileFormat;
import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.BricksHistoryDataObject;
import com.jalmefen.util.global.dto.JSONBrickValueDataTimeSeries;
import com.tortario.serverside.hibernate.facade.BricksHistoryFacade;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Writes the daily minimum, maximum and average of a brick (its history) as JSON file into the docroot
 */
public class CreateJsonFileForDataPull {

	private static Logger logger = Logger.getLogger(CreateJsonFileForDataPull.class);

	public boolean createMinMaxAvgDataJsonFile(BricksDataObject brick, String filename) {
		logger.info("----> CreateJsonFileForDataPull.createMinMaxAvgDataJsonFile(" + brick.getUniqueId() + ", " + filename + ")");
		ArrayList<BricksHistoryDataObject> history = new BricksHistoryFacade().findHistoryByBrickUniqueID(brick.getUniqueId());
		Object[][] min = new Object[history.size()][];
		Object[][] max = new Object[history.size()][];
		Object[][] avg = new Object[history.size()][];
		for (int i = 0; i < history.size(); i++) {
			BricksHistoryDataObject day = history.get(i);
			// java.sql.Date.getTime gives that date's midnight in the JVM default zone, so all
			// three series share the same x for a day.
			long x = day.getHistorydate().getTime();
			min[i] = new Object[] { x, day.getMinvalue() };
			max[i] = new Object[] { x, day.getMaxvalue() };
			avg[i] = new Object[] { x, day.getAvgvalue() };
		}
		List<JSONBrickValueDataTimeSeries> series = new ArrayList<JSONBrickValueDataTimeSeries>();
		series.add(TransformDataToJasonFileFormat.createSeries("min", min));
		series.add(TransformDataToJasonFileFormat.createSeries("max", max));
		series.add(TransformDataToJasonFileFormat.createSeries("avg", avg));
		// The docroot is joined without a separator; a failed write returns false instead of
		// throwing.
		String pathfilename = PropertiesFileReader.getInstance().getProperty("docroot") + filename;
		boolean retval = FileMonitorSingleton.getInstance().createFileAsEvent(pathfilename, TransformDataToJasonFileFormat.toJson(series));
		logger.info("<---- CreateJsonFileForDataPull.createMinMaxAvgDataJsonFile(" + pathfilename + ") " + retval);
		return retval;
	}
}
