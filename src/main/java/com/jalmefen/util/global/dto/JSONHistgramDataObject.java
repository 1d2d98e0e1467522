package com.jalmefen.util.global.dto;

/**
 * A histogram series for the charts: label, data as [[bin, count or density], ...], drawn as bars (no lines)
 */
public class JSONHistgramDataObject extends JSONBrickValueDataTimeSeries {
	private static final long serialVersionUID = 5532718640981356108L;

	public JSONHistgramDataObject() {
		setLines(false);
	}
}
