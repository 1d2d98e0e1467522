/*
 * Reads running calibrations with their bricks, groups calibration readings per brick, and stores
 * new readings and computed calibration values. saveCalibrationReading writes a reading with no
 * calibration value, and findAllCalibrationValuesWithCalibrationValueNull returns such rows oldest
 * first. manipulateDataBags splits such a list by brick for one calibration, and
 * updateCalibrationValue stores the computed value back. Bricks and calibrations are joined
 * through BricksCalibrationDataObject rows, and each calibration value points to the uniqueId of
 * one of these rows.
 */
package com.tortario.serverside.hibernate.facade;

import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.util.global.dto.BricksCalibrationDataObject;
import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.CalibrationDataBag;
import com.jalmefen.util.global.dto.CalibrationDataObject;
import com.jalmefen.util.global.dto.CalibrationValueDataBagByBrick;
import com.jalmefen.util.global.dto.CalibrationValueDataObject;
import com.jalmefen.util.global.dto.CalibrationValueUpdateObject;
import com.tortario.serverside.hibernate.HibernateUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Reads the calibrations with their bricks and stores the calibration values
 */
public class CalibrationFacade {

	private static Logger logger = Logger.getLogger(CalibrationFacade.class);

	// the running calibrations, each with its bricks ordered by uniqueId
	public ArrayList<CalibrationDataBag> findAllRunningCalibrations() {
		ArrayList<CalibrationDataBag> retval = new ArrayList<CalibrationDataBag>();
		ArrayList<CalibrationDataObject> calibrations = HibernateUtil.list("from CalibrationDataObject where running = true order by uniqueId", 0);
		Iterator<CalibrationDataObject> calibrations_it = calibrations.iterator();
		while (calibrations_it.hasNext()) {
			CalibrationDataObject calibration = calibrations_it.next();
			// Runs one extra query per calibration, joining the bricks to their link rows for this
			// calibration.
			ArrayList<BricksDataObject> bricks = HibernateUtil.list("select b from BricksDataObject b, BricksCalibrationDataObject nm where nm.brickuniqueId = b.uniqueId and nm.calibrationuniqueId = ?1 order by b.uniqueId", 0, calibration.getUniqueId());
			retval.add(new CalibrationDataBag(calibration, bricks));
		}
		return retval;
	}

	public ArrayList<CalibrationValueDataObject> findAllCalibrationValuesWithCalibrationValueNull() {
		// Ordered oldest first; a row leaves this list once updateCalibrationValue gives it a
		// value.
		ArrayList<CalibrationValueDataObject> retval = HibernateUtil.list("from CalibrationValueDataObject where calibrationvalue is null order by createdtimestamp", 0);
		return retval;
	}

	// for each brick of the calibration its values without calibration value, oldest first, all cut to the length of the shortest
	public ArrayList<CalibrationValueDataBagByBrick> manipulateDataBags(CalibrationDataBag bag, ArrayList<CalibrationValueDataObject> values) {
		ArrayList<CalibrationValueDataBagByBrick> retval = new ArrayList<CalibrationValueDataBagByBrick>();
		int shortest = Integer.MAX_VALUE;
		Iterator<BricksDataObject> bricks_it = bag.getBricks().iterator();
		while (bricks_it.hasNext()) {
			BricksDataObject brick = bricks_it.next();
			// Looks up the link row for this brick and calibration, because values carry the
			// link's uniqueId rather than the brick's.
			BricksCalibrationDataObject nm = findBrickCalibration(bag.getCalibration().getUniqueId(), brick.getUniqueId());
			ArrayList<CalibrationValueDataObject> brickvalues = new ArrayList<CalibrationValueDataObject>();
			Iterator<CalibrationValueDataObject> values_it = values.iterator();
			while (values_it.hasNext()) {
				CalibrationValueDataObject value = values_it.next();
				// Values of bricks outside this calibration match no link row here and are left
				// out of every bag.
				if (value.getNmbrickscalibrationuniqueId().equals(nm.getUniqueId())) {
					brickvalues.add(value);
				}
			}
			// List.sort is stable, so readings with equal timestamps keep the order they had in
			// values.
			brickvalues.sort(Comparator.comparing(CalibrationValueDataObject::getCreatedtimestamp));
			shortest = Math.min(shortest, brickvalues.size());
			retval.add(new CalibrationValueDataBagByBrick(brick, brickvalues));
		}
		Iterator<CalibrationValueDataBagByBrick> retval_it = retval.iterator();
		while (retval_it.hasNext()) {
			ArrayList<CalibrationValueDataObject> brickvalues = retval_it.next().getCalibrationValuesList();
			// Cuts every list to the shortest length by clearing its tail, so the newest extra
			// readings are dropped from the bags. With 5 readings for one brick and 3 for another,
			// both keep their oldest 3. With no bricks there is nothing to cut.
			brickvalues.subList(shortest, brickvalues.size()).clear();
		}
		return retval;
	}

	public CalibrationValueDataObject updateCalibrationValue(CalibrationValueUpdateObject update) {
		// Loads the stored row by the update's uniqueId and changes only calibrationvalue before
		// saving the row again.
		CalibrationValueDataObject retval = HibernateUtil.get(CalibrationValueDataObject.class, update.getUniqueId());
		retval.setCalibrationvalue(update.getCalibrationvalue());
		HibernateUtil.save(retval);
		return retval;
	}

	private BricksCalibrationDataObject findBrickCalibration(String calibrationuniqueId, String brickuniqueId) {
		BricksCalibrationDataObject retval = HibernateUtil.uniqueResult("from BricksCalibrationDataObject where calibrationuniqueId = ?1 and brickuniqueId = ?2", calibrationuniqueId, brickuniqueId);
		return retval;
	}

	// stores a reading of a brick of the calibration, without calibration value; false when the brick is not part of it
	public boolean saveCalibrationReading(String calibrationuniqueId, String brickuniqueId, BigDecimal readingvalue, Timestamp createdtimestamp) {
		boolean retval = false;
		BricksCalibrationDataObject nm = findBrickCalibration(calibrationuniqueId, brickuniqueId);
		if (nm == null) {
			logger.error("ERROR: BRICK [" + brickuniqueId + "] IS NOT PART OF CALIBRATION [" + calibrationuniqueId + "]");
		} else {
			CalibrationValueDataObject value = new CalibrationValueDataObject();
			// Each reading gets a fresh id from a new IDGenerator.
			value.setUniqueId(new IDGenerator().getNewID());
			value.setNmbrickscalibrationuniqueId(nm.getUniqueId());
			value.setReadingvalue(readingvalue);
			value.setCreatedtimestamp(createdtimestamp);
			// calibrationvalue stays null here, which is what makes
			// findAllCalibrationValuesWithCalibrationValueNull pick this reading up.
			HibernateUtil.save(value);
			retval = true;
		}
		return retval;
	}
}
