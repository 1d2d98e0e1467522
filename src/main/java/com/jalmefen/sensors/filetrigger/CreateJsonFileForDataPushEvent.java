package com.jalmefen.sensors.filetrigger;

import com.jalmefen.sensors.config.PropertiesFileReader;
import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.sensors.json.TransformDataToJasonFileFormat;
import com.jalmefen.sensors.util.TimeStampProducer;
import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.BricksValueDataObject;
import com.tortario.serverside.hibernate.facade.BricksValueFacade;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Writes the values of the last two hours of a push brick as JSON file data_pushevent_<brickuniqueid>.json into the docroot
 */
public class CreateJsonFileForDataPushEvent {

	private static Logger logger = Logger.getLogger(CreateJsonFileForDataPushEvent.class);

	private static final long CONST_TWO_HOURS = 2L * 60L * 60L * 1000L;

	public boolean create2HoursWindowPushDataJsonFile(BricksDataObject brick) {
		boolean retval = create2HoursWindowJsonFile(brick, false);
		return retval;
	}

	// a digital brick draws steps: before each change of value the older value is repeated 10 ms before the newer one
	public boolean create2HoursWindowPushDigitalDataJsonFile(BricksDataObject brick) {
		boolean retval = create2HoursWindowJsonFile(brick, true);
		return retval;
	}

	private boolean create2HoursWindowJsonFile(BricksDataObject brick, boolean digital) {
		logger.info("----> CreateJsonFileForDataPushEvent.create2HoursWindowJsonFile(" + brick.getBrickuniqueid() + ", " + digital + ")");
		Timestamp now = TimeStampProducer.createTimestampForTimeZone(PropertiesFileReader.getInstance().get3LetterTimeZoneCode());
		ArrayList<BricksValueDataObject> values = new BricksValueFacade().findBrickValueByBrickUniqueIDBetween(brick.getUniqueId(), new Timestamp(now.getTime() - CONST_TWO_HOURS), new Timestamp(now.getTime() + 1L));
		if (digital) {
			// newest first: from the oldest on, insert the step before each newer value that differs
			for (int i = values.size() - 1; i > 0; i--) {
				BricksValueDataObject older = values.get(i);
				BricksValueDataObject newer = values.get(i - 1);
				if (newer.getReadingvalue().compareTo(older.getReadingvalue()) != 0) {
					BricksValueDataObject inject = new BricksValueDataObject(older);
					inject.setCreatedtimestamp(new Timestamp(newer.getCreatedtimestamp().getTime() - 10L));
					values.add(i, inject);
				}
			}
		}
		String filename = PropertiesFileReader.getInstance().getProperty("docroot") + "data_pushevent_" + new IDGenerator().comformIDToJS(brick.getBrickuniqueid()) + ".json";
		String json = TransformDataToJasonFileFormat.toJson(TransformDataToJasonFileFormat.transform(values, brick));
		boolean retval = FileMonitorSingleton.getInstance().createFileAsEvent(filename, json);
		logger.info("<---- CreateJsonFileForDataPushEvent.create2HoursWindowJsonFile(" + filename + ") " + values.size() + " points");
		return retval;
	}
}
