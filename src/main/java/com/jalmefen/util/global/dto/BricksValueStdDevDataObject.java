package com.jalmefen.util.global.dto;

import java.io.Serializable;

/**
 * The standard deviation of the values of a brick
 */
public class BricksValueStdDevDataObject implements Serializable {
	private static final long serialVersionUID = 8103695430120942871L;

	private String brickuniqueId;
	private Double stddev;

	public BricksValueStdDevDataObject(String brickuniqueId, Double stddev) {
		setBrickuniqueId(brickuniqueId);
		setStddev(stddev);
	}

	public String getBrickuniqueId() { return brickuniqueId; }
	public void setBrickuniqueId(String brickuniqueId) { this.brickuniqueId = brickuniqueId; }

	public Double getStddev() { return stddev; }
	public void setStddev(Double stddev) { this.stddev = stddev; }
}
