/*
 * Turns a request to read a brick's analog port into a command file in the to-brick trigger
 * folder. The file holds one tab-separated line: address, command, port, correlation id and the
 * current UTC time. It is written through FileMonitorSingleton, whose result is returned.
 */
package com.jalmefen.sensors.xbee.facade;

import com.jalmefen.sensors.config.PropertiesFileReader;
import com.jalmefen.sensors.filetrigger.FileMonitorSingleton;
import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.sensors.util.TimeStampProducer;

import org.apache.log4j.Logger;

/**
 * Commands for the XBee radios, written as command files for the base station
 */
public class XBeeFileFacade {

	private static Logger logger = Logger.getLogger(XBeeFileFacade.class);

	// requests a read of the analog port of a brick <XBee address>_<port>
	public boolean sendRADC(String brickuniqueid) {
		logger.info("----> XBeeFileFacade.sendRADC(" + brickuniqueid + ")");
		// Example: X1_A1 gives buid X1 and parameter A1. An id without _ makes indexOf return −1,
		// and this substring then throws.
		String buid = brickuniqueid.substring(0, brickuniqueid.indexOf("_"));
		String selectedcommand = "readADC";
		String parameter = brickuniqueid.substring(brickuniqueid.indexOf("_") + 1);
		String correlId = new IDGenerator().createCorrelationID();
		// The correlation id appears both in the file name and in the content line; the extra new
		// ID keeps two files for the same brick and correlation apart.
		String filename = "BATCH_PULL__" + buid + "__CORR_" + correlId + "__" + new IDGenerator().getNewID() + ".txt";
		String pathfilename = PropertiesFileReader.getInstance().getProperty("filetrigger.dir.tobrick") + filename;
		String content = buid + "\t" + selectedcommand + "\t" + parameter + "\t" + correlId + "\t" + TimeStampProducer.createTimestampWithTimeZoneUTC();
		boolean retval = FileMonitorSingleton.getInstance().createFileAsEvent(pathfilename, content);
		logger.info("<---- XBeeFileFacade.sendRADC(" + brickuniqueid + ") " + retval);
		return retval;
	}
}
