package com.jalmefen.util.global.dto;

import java.io.Serializable;

/**
 * A histogram series for the charts: label, data as [[bin, count or density], ...] and lines
 */
public class JSONHistgramDataObject implements Serializable {
	private static final long serialVersionUID = 5532718640981356108L;

	private String label;
	private Object[][] data;
	private boolean lines = false;

	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }

	public Object[][] getData() { return data; }
	public void setData(Object[][] data) { this.data = data; }

	public boolean isLines() { return lines; }
	public void setLines(boolean lines) { this.lines = lines; }
}
