/*
 * Carries the uniqueId and the new calibration value of one calibration value row.
 * CalibrationFacade.updateCalibrationValue loads the row by that uniqueId and overwrites only its
 * calibrationvalue.
 */
package com.jalmefen.util.global.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The computed calibration value to store for one calibration value
 */
public class CalibrationValueUpdateObject implements Serializable {
	private static final long serialVersionUID = 4423908764361120758L;

	private String uniqueId;
	private BigDecimal calibrationvalue;

	/**
	 * Takes both fields from value, so value's calibrationvalue must already hold the value to
	 * store.
	 */
	public CalibrationValueUpdateObject(CalibrationValueDataObject value) {
		setUniqueId(value.getUniqueId());
		setCalibrationvalue(value.getCalibrationvalue());
	}

	public String getUniqueId() { return uniqueId; }
	public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

	public BigDecimal getCalibrationvalue() { return calibrationvalue; }
	public void setCalibrationvalue(BigDecimal calibrationvalue) { this.calibrationvalue = calibrationvalue; }
}
