/*
 * Extends a calibration value with the uniqueId of its brick, which the base row reaches only
 * through its link row.
 */
package com.jalmefen.util.global.dto;

/**
 * A calibration value together with the uniqueId of its brick
 */
public class CalibrationValueDataObjectWithBrickID extends CalibrationValueDataObject {
	private static final long serialVersionUID = -2284926573118203386L;

	private String brickId;

	/**
	 * Copies the five fields of value through the setters, sharing its BigDecimal and Timestamp
	 * objects, then sets brickId.
	 */
	public CalibrationValueDataObjectWithBrickID(CalibrationValueDataObject value, String brickId) {
		setUniqueId(value.getUniqueId());
		setNmbrickscalibrationuniqueId(value.getNmbrickscalibrationuniqueId());
		setReadingvalue(value.getReadingvalue());
		setCalibrationvalue(value.getCalibrationvalue());
		setCreatedtimestamp(value.getCreatedtimestamp());
		setBrickId(brickId);
	}

	@Override
	public String toString() {
		String retval = "BRICK " + brickId + " " + super.toString();
		return retval;
	}

	public String getBrickId() { return brickId; }
	public void setBrickId(String brickId) { this.brickId = brickId; }
}
