package com.jalmefen.util.global.dto;

import java.io.Serializable;

/**
 * The standard deviation of the values of a brick
 */
public class BricksValueStdDevDataObject implements Serializable {
	private static final long serialVersionUID = 8103695430120942871L;

	private Double stddev;

	public BricksValueStdDevDataObject(Double stddev) {
		setStddev(stddev);
	}

	public Double getStddev() { return stddev; }
	public void setStddev(Double stddev) { this.stddev = stddev; }
}
