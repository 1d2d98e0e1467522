/*
 * Pairs a calibration with the bricks linked to it. CalibrationFacade.findAllRunningCalibrations
 * builds one per running calibration, and manipulateDataBags walks its bricks in list order to
 * group the calibration readings.
 */
package com.jalmefen.util.global.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A calibration with its bricks, ordered by their uniqueId
 */
public class CalibrationDataBag implements Serializable {
	private static final long serialVersionUID = -5171946330839127042L;

	private CalibrationDataObject calibration;
	/**
	 * Held by reference, not copied.
	 */
	private ArrayList<BricksDataObject> bricks;

	public CalibrationDataBag(CalibrationDataObject calibration, ArrayList<BricksDataObject> bricks) {
		setCalibration(calibration);
		setBricks(bricks);
	}

	public CalibrationDataObject getCalibration() { return calibration; }
	public void setCalibration(CalibrationDataObject calibration) { this.calibration = calibration; }

	public ArrayList<BricksDataObject> getBricks() { return bricks; }
	public void setBricks(ArrayList<BricksDataObject> bricks) { this.bricks = bricks; }
}
