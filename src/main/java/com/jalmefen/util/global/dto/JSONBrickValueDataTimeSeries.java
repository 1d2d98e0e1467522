package com.jalmefen.util.global.dto;

import java.io.Serializable;

/**
 * A time series for the charts: label, data as [[time in ms, value], ...] and lines
 */
public class JSONBrickValueDataTimeSeries implements Serializable {
	private static final long serialVersionUID = -1022587440326117419L;

	private String label;
	private Object[][] data;
	private boolean lines = true;

	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }

	public Object[][] getData() { return data; }
	public void setData(Object[][] data) { this.data = data; }

	public boolean isLines() { return lines; }
	public void setLines(boolean lines) { this.lines = lines; }
}
