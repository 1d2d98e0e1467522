/*
 * Holds one brick's calibration readings as grouped by CalibrationFacade.manipulateDataBags, which
 * sorts each list by createdtimestamp and cuts all lists of a calibration to the same length.
 */
package com.jalmefen.util.global.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The calibration values of one brick in one calibration, oldest first
 */
public class CalibrationValueDataBagByBrick implements Serializable {
	private static final long serialVersionUID = 1923446081533716524L;

	private BricksDataObject brick;
	/**
	 * The lists of one calibration are equally long and oldest first, so index i picks matching
	 * readings across its bricks.
	 */
	private ArrayList<CalibrationValueDataObject> calibrationValuesList;

	public CalibrationValueDataBagByBrick(BricksDataObject brick, ArrayList<CalibrationValueDataObject> calibrationValuesList) {
		setBrick(brick);
		setCalibrationValuesList(calibrationValuesList);
	}

	public BricksDataObject getBrick() { return brick; }
	public void setBrick(BricksDataObject brick) { this.brick = brick; }

	public ArrayList<CalibrationValueDataObject> getCalibrationValuesList() { return calibrationValuesList; }
	public void setCalibrationValuesList(ArrayList<CalibrationValueDataObject> calibrationValuesList) { this.calibrationValuesList = calibrationValuesList; }
}
