/*
 * Maps the calibration table: a calibration with its running flag and the reference its bricks are
 * compared against.
 */
package com.jalmefen.util.global.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A calibration of bricks against a reference: the average, the median or the uniqueId of a reference brick
 */
@Entity
@Table(name = "calibration")
public class CalibrationDataObject implements Serializable {
	private static final long serialVersionUID = -1843317208516334297L;

	public static final String REF_AVERAGE = "REF_AVERAGE";
	public static final String REF_MEDIAN = "REF_MEDIAN";

	@Id
	@Column(length = 22)
	private String uniqueId;
	/**
	 * Holds REF_AVERAGE, REF_MEDIAN or, per the class comment, the uniqueId of the reference
	 * brick.
	 */
	private String reference;
	/**
	 * CalibrationFacade.findAllRunningCalibrations returns only calibrations with running true.
	 */
	private boolean running;

	public String getUniqueId() { return uniqueId; }
	public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

	public String getReference() { return reference; }
	public void setReference(String reference) { this.reference = reference; }

	public boolean isRunning() { return running; }
	public void setRunning(boolean running) { this.running = running; }
}
