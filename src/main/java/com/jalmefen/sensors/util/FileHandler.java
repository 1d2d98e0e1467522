/*
 * Copies one file with commons-io and logs problems instead of throwing. A source that is not a
 * regular file, or an IOException during the copy, only writes an error log entry, so callers
 * cannot tell whether the copy happened.
 */
package com.jalmefen.sensors.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * File helpers
 */
public class FileHandler {

	private static Logger logger = Logger.getLogger(FileHandler.class);

	// copies a file; a missing source is logged and skipped
	public static void copyFile(String source, String target) {
		logger.debug("----> FileHandler.copyFile(" + source + ", " + target + ")");
		File sourceFile = new File(source);
		// isFile is false for a directory too, so a directory source is skipped the same way.
		if (!sourceFile.isFile()) {
			logger.error("ERROR: FILE [" + source + "] DOES NOT EXIST - NOT COPIED TO [" + target + "]");
			return;
		}
		try {
			FileUtils.copyFile(sourceFile, new File(target));
		} catch (IOException e) {
			logger.error("ERROR: FILE [" + source + "] CAN NOT BE COPIED TO [" + target + "]", e);
		}
		logger.debug("<---- FileHandler.copyFile(" + source + ", " + target + ")");
	}
}
