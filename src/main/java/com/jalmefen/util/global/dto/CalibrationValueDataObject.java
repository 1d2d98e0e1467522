/*
 * Maps the calibrationvalue table: one reading of a brick taken for a calibration, and the
 * calibration value computed for it later. CalibrationFacade.saveCalibrationReading stores the
 * reading with calibrationvalue left null. findAllCalibrationValuesWithCalibrationValueNull
 * selects those rows, and updateCalibrationValue fills the value in.
 */
package com.jalmefen.util.global.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A reading taken for a calibration and, once computed, its calibration (reference) value
 */
@Entity
@Table(name = "calibrationvalue")
public class CalibrationValueDataObject implements Serializable {
	private static final long serialVersionUID = 3068437795093373571L;

	@Id
	@Column(length = 22)
	private String uniqueId;
	/**
	 * Holds the uniqueId of the BricksCalibrationDataObject row that links the brick to the
	 * calibration, not a brick or calibration id.
	 */
	@Column(length = 22)
	private String nmbrickscalibrationuniqueId;
	@Column(precision = 20, scale = 6)
	private BigDecimal readingvalue;
	/**
	 * Stays null until a calibration value is stored; uses the same precision 20 and scale 6 as
	 * readingvalue.
	 */
	@Column(precision = 20, scale = 6)
	private BigDecimal calibrationvalue;
	private Timestamp createdtimestamp;

	/**
	 * A null field prints as the text null.
	 */
	@Override
	public String toString() {
		String retval = "CalibrationValueDataObject[" + uniqueId + " " + nmbrickscalibrationuniqueId + " reading=" + readingvalue + " calibration=" + calibrationvalue + " " + createdtimestamp + "]";
		return retval;
	}

	public String getUniqueId() { return uniqueId; }
	public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

	public String getNmbrickscalibrationuniqueId() { return nmbrickscalibrationuniqueId; }
	public void setNmbrickscalibrationuniqueId(String nmbrickscalibrationuniqueId) { this.nmbrickscalibrationuniqueId = nmbrickscalibrationuniqueId; }

	public BigDecimal getReadingvalue() { return readingvalue; }
	public void setReadingvalue(BigDecimal readingvalue) { this.readingvalue = readingvalue; }

	public BigDecimal getCalibrationvalue() { return calibrationvalue; }
	public void setCalibrationvalue(BigDecimal calibrationvalue) { this.calibrationvalue = calibrationvalue; }

	public Timestamp getCreatedtimestamp() { return createdtimestamp; }
	public void setCreatedtimestamp(Timestamp createdtimestamp) { this.createdtimestamp = createdtimestamp; }
}
