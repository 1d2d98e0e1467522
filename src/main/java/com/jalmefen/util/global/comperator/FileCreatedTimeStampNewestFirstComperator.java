package com.jalmefen.util.global.comperator;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by their last modification, newest first
 */
public class FileCreatedTimeStampNewestFirstComperator implements Comparator<File> {

	public int compare(File f1, File f2) {
		int retval = Long.compare(f2.lastModified(), f1.lastModified());
		return retval;
	}
}
