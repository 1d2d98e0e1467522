package com.jalmefen.util.global.dto;

import java.util.Comparator;

/**
 * Orders files by their timestamp, oldest first
 */
public class FileDescDataObjectCreatedTimeStampComparator implements Comparator<FileDescDataObject> {

	public int compare(FileDescDataObject o1, FileDescDataObject o2) {
		int retval = Long.compare(o1.getTs(), o2.getTs());
		return retval;
	}
}
