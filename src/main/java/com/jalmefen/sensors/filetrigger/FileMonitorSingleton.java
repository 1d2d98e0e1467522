package com.jalmefen.sensors.filetrigger;

import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.BricksValueDataObject;
import com.tortario.serverside.hibernate.facade.BricksValueFacade;
import com.tortario.serverside.hibernate.facade.CalibrationFacade;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The file exchange with the base station: writes the command files and stores the readings of the files it drops.
 * A reading file holds one reading a line: brickuniqueid TAB value TAB timestamp (yyyy-MM-dd HH:mm:ss).
 */
public class FileMonitorSingleton {

	private static Logger logger = Logger.getLogger(FileMonitorSingleton.class);

	// the name of an answer to a calibration request starts with this, then the calibration uniqueId and __
	public static final String CONST_CALIBRATION_PREFIX = "CALIB_PULL_TASKID_";

	private static FileMonitorSingleton instance = null;

	private FileMonitorSingleton() {
		super();
	}

	public static synchronized FileMonitorSingleton getInstance() {
		if (instance == null) {
			instance = new FileMonitorSingleton();
		}
		return instance;
	}

	// writes a file (its folder is created when missing); true if it was written
	public boolean createFileAsEvent(String pathfilename, String content) {
		logger.debug("----> FileMonitorSingleton.createFileAsEvent(" + pathfilename + ")");
		boolean retval = false;
		try {
			File file = new File(pathfilename);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
			retval = true;
		} catch (IOException e) {
			logger.error("ERROR: FILE [" + pathfilename + "] CAN NOT BE WRITTEN", e);
		}
		logger.debug("<---- FileMonitorSingleton.createFileAsEvent(" + pathfilename + ") " + retval);
		return retval;
	}

	// stores the readings of a file as brick values, or as calibration values when it answers a calibration request
	public void processFileAsDataPushEvent(String filename, List<BricksDataObject> bricks) {
		logger.info("----> FileMonitorSingleton.processFileAsDataPushEvent(" + filename + ")");
		File file = new File(filename);
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.error("ERROR: FILE [" + filename + "] CAN NOT BE READ", e);
			return;
		}
		String calibrationuniqueId = null;
		if (file.getName().startsWith(CONST_CALIBRATION_PREFIX)) {
			String rest = file.getName().substring(CONST_CALIBRATION_PREFIX.length());
			calibrationuniqueId = rest.substring(0, rest.indexOf("__"));
		}
		int stored = 0;
		Iterator<String> lines_it = lines.iterator();
		while (lines_it.hasNext()) {
			String line = lines_it.next();
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] fields = line.split("\t");
			BricksDataObject brick = findBrick(fields[0].trim(), bricks);
			if (brick == null || fields.length < 3) {
				logger.error("ERROR: LINE [" + line + "] OF FILE [" + filename + "] NAMES NO KNOWN BRICK - SKIPPED");
				continue;
			}
			try {
				BigDecimal value = new BigDecimal(fields[1].trim());
				Timestamp ts = Timestamp.valueOf(fields[2].trim());
				if (calibrationuniqueId != null) {
					if (new CalibrationFacade().saveCalibrationReading(calibrationuniqueId, brick.getUniqueId(), value, ts)) {
						stored++;
					}
				} else {
					BricksValueDataObject bvdo = new BricksValueDataObject();
					bvdo.setUniqueId(new IDGenerator().getNewID());
					bvdo.setBrickuniqueId(brick.getUniqueId());
					bvdo.setReadingvalue(value);
					bvdo.setCreatedtimestamp(ts);
					new BricksValueFacade().saveBrickValue(bvdo);
					stored++;
				}
			} catch (IllegalArgumentException e) {
				logger.error("ERROR: LINE [" + line + "] OF FILE [" + filename + "] HAS NO VALID VALUE OR TIMESTAMP - SKIPPED");
			}
		}
		logger.info("<---- FileMonitorSingleton.processFileAsDataPushEvent(" + filename + ") stored " + stored + " readings");
	}

	private BricksDataObject findBrick(String brickuniqueid, List<BricksDataObject> bricks) {
		BricksDataObject retval = null;
		Iterator<BricksDataObject> bricks_it = bricks.iterator();
		while (bricks_it.hasNext() && retval == null) {
			BricksDataObject brick = bricks_it.next();
			if (brickuniqueid.equals(brick.getBrickuniqueid())) {
				retval = brick;
			}
		}
		return retval;
	}
}
