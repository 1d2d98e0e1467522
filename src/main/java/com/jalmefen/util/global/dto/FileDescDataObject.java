/*
 * Describes a file by its name, size and last modification time in ms;
 * FileDescDataObjectCreatedTimeStampComparator sorts by the value that getTs returns.
 */
package com.jalmefen.util.global.dto;

import java.io.Serializable;

/**
 * Name, size and timestamp (last modification, ms) of a file
 */
public class FileDescDataObject implements Serializable {
	private static final long serialVersionUID = 6203318245720914457L;

	private String name;
	private long size;
	private long createdtimestamp;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public void setSize(long size) { this.size = size; }

	/**
	 * getTs returns the field set by setCreatedtimestamp.
	 */
	public long getTs() { return createdtimestamp; }
	public void setCreatedtimestamp(long createdtimestamp) { this.createdtimestamp = createdtimestamp; }
}
