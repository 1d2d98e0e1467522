/*
 * JPA entity for table nmbrickscalibration that links one brick to one calibration. Each row has
 * its own 22-character key plus the keys of the calibration and of the brick. There are no
 * relationship mappings, so both links are plain string columns that nothing here keeps
 * consistent.
 */
package com.jalmefen.util.global.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A brick taking part in a calibration; the calibration values refer to this row
 */
@Entity
@Table(name = "nmbrickscalibration")
public class BricksCalibrationDataObject implements Serializable {
	private static final long serialVersionUID = 7315894420650327785L;

	@Id
	@Column(length = 22)
	private String uniqueId;
	@Column(length = 22)
	private String calibrationuniqueId;
	@Column(length = 22)
	private String brickuniqueId;

	public String getUniqueId() { return uniqueId; }
	public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

	public String getCalibrationuniqueId() { return calibrationuniqueId; }
	public void setCalibrationuniqueId(String calibrationuniqueId) { this.calibrationuniqueId = calibrationuniqueId; }

	public String getBrickuniqueId() { return brickuniqueId; }
	public void setBrickuniqueId(String brickuniqueId) { this.brickuniqueId = brickuniqueId; }
}
