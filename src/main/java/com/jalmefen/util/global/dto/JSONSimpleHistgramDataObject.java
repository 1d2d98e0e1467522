package com.jalmefen.util.global.dto;

import java.io.Serializable;

/**
 * A histogram whose bins are categories: data as [[category, density], ...]
 */
public class JSONSimpleHistgramDataObject implements Serializable {
	private static final long serialVersionUID = -8857063306912417045L;

	private String[][] data;

	public String[][] getData() { return data; }
	public void setData(String[][] data) { this.data = data; }
}
