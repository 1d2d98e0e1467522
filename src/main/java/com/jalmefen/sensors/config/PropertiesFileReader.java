package com.jalmefen.sensors.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads the settings of tmor.properties from the classpath (once).
 * A system property of the same name (-Dkey=value) takes precedence.
 */
public class PropertiesFileReader {

	private static Logger logger = Logger.getLogger(PropertiesFileReader.class);

	private static final String CONST_PROPERTIES_FILE = "tmor.properties";

	private static PropertiesFileReader instance = null;

	private Properties properties = new Properties();

	private PropertiesFileReader() {
		logger.info("----> PropertiesFileReader.PropertiesFileReader()");
		InputStream in = PropertiesFileReader.class.getClassLoader().getResourceAsStream(CONST_PROPERTIES_FILE);
		if (in == null) {
			throw new RuntimeException("ERROR: FILE [" + CONST_PROPERTIES_FILE + "] NOT FOUND ON THE CLASSPATH");
		}
		try {
			properties.load(in);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException("ERROR: FILE [" + CONST_PROPERTIES_FILE + "] CAN NOT BE READ", e);
		}
		logger.info("<---- PropertiesFileReader.PropertiesFileReader()");
	}

	public static synchronized PropertiesFileReader getInstance() {
		if (instance == null) {
			instance = new PropertiesFileReader();
		}
		return instance;
	}

	public String getProperty(String key) {
		String retval = System.getProperty(key, properties.getProperty(key));
		if (retval != null) {
			retval = retval.trim();
		}
		return retval;
	}

	public boolean getPropertyAsBoolean(String key) {
		boolean retval = Boolean.parseBoolean(getProperty(key));
		return retval;
	}

	public int getPropertyAsInt(String key) {
		int retval = Integer.parseInt(getProperty(key));
		return retval;
	}

	// the three letter code of the time zone the readings are taken in, e.g. UTC or CET
	public String get3LetterTimeZoneCode() {
		String retval = getProperty("timezone.3lettercode");
		return retval;
	}
}
