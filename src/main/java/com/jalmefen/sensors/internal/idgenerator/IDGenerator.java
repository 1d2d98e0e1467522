package com.jalmefen.sensors.internal.idgenerator;

import java.security.SecureRandom;

/**
 * Creates the unique ids (22 letters and digits) of the data objects and the correlation ids of the commands.
 */
public class IDGenerator {

	private static final String CONST_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	public static final int CONST_ID_LENGTH = 22;
	private static final SecureRandom random = new SecureRandom();

	public String getNewID() {
		StringBuilder retval = new StringBuilder();
		for (int i = 0; i < CONST_ID_LENGTH; i++) {
			// Each of the 22 characters is drawn from 62 symbols, so an id carries about 131
			// random bits (22 × log2 62).
			retval.append(CONST_ALPHABET.charAt(random.nextInt(CONST_ALPHABET.length())));
		}
		return retval.toString();
	}

	public String createCorrelationID() {
		String retval = getNewID();
		return retval;
	}

	// makes an id fit for a JS identifier and a file name
	public String comformIDToJS(String id) {
		// Every character other than a letter, digit or underscore becomes "_", so "a-b.c" gives
		// "a_b_c" and ids from getNewID pass unchanged.
		String retval = id.replaceAll("[^A-Za-z0-9_]", "_");
		return retval;
	}
}
