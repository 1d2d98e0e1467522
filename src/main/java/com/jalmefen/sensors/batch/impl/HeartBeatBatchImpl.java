/*
 * Writes one heartbeat command file for the base station into the outgoing command directory and
 * reports the outcome as a batch result. processHeartBeatRequest times the call to
 * writeRequestFileForHeartBeat. That method builds a unique file name, fills the file with one
 * tab-separated command line and hands it to the file monitor singleton. The boolean it returns
 * decides whether the single run counts as successful or failed.
 */
package com.jalmefen.sensors.batch.impl;

import com.tortario.global.dto.batch.BATCHNAMECONSTANTS;
import com.tortario.global.dto.batch.BatchRunResultDataObject;
import com.jalmefen.sensors.config.PropertiesFileReader;
import com.jalmefen.sensors.filetrigger.FileMonitorSingleton;
import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.sensors.servlets.batch.ScreenScraperJobDataObject;
import com.jalmefen.sensors.util.TimeStampProducer;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * 
 * Heartbeat of the station - need heartbeat from every station
 */
public class HeartBeatBatchImpl 
  implements Serializable
{
	
	private static final long serialVersionUID = 4908240188367884622L;

	private static Logger logger = Logger.getLogger(HeartBeatBatchImpl.class);
	

	/**
	 * constructor 
	 */
	public HeartBeatBatchImpl()
	{
		//empty
	}

	
	
	
	/**
	 * process a heartbeat request by writing a heartbeat command file for the base station
	 *
	 */
	public BatchRunResultDataObject processHeartBeatRequest(ScreenScraperJobDataObject job)
	{
			logger.info("----> HeartBeatBatchImpl.processHeartBeatRequest()");
			long start = System.currentTimeMillis();
			boolean success=false;
			// Total is 1 either way, and exactly one of the success or failure counters is set to
			// 1.
			BatchRunResultDataObject retval = new BatchRunResultDataObject(BATCHNAMECONSTANTS.HEARTBEAT);
			
			success = writeRequestFileForHeartBeat();

			if (success)
			{
			   retval.setTotal(1);
			   retval.setCountsuccessful(1);			
			} else
			{ 
			   retval.setTotal(1);
			   retval.setCountfailed(1);			
			}
			//time handling
			long end = System.currentTimeMillis();
			long dif = end-start;
			// The duration is wall-clock milliseconds around the file write only.
			retval.setTimeduration(dif);

			logger.info("<---- HeartBeatBatchImpl.processHeartBeatRequest()");
			return retval;
	}

	
	/**
	 * Creates and writes the file
	 */
	private boolean writeRequestFileForHeartBeat()
	{
		String filename = "HEARTBEAT_";
		String buid = "BASESTATION";
		boolean retval=false;
		String selectedcommand = "heartbeat";
		String parameter = "hb";
		String correlId = createCorrelationId();
			
		// The name looks like HEARTBEAT_UID_<correlation id>__<new id>.txt. The same correlation
		// id is the fourth field of the content, which ties the file name to its payload.
		filename=filename+"UID_"+correlId+"__"+new IDGenerator().getNewID()+".txt";

		String pathfilename = PropertiesFileReader.getInstance().getProperty("filetrigger.dir.tobrick");
		// The directory property is joined without adding a separator, so it must already end with
		// one for the file to land inside that directory.
		pathfilename=pathfilename+filename;
	    logger.debug("send command by writing file into  "+pathfilename);
	    //write the current timestamp of the configured time zone
	    Timestamp tsnow = TimeStampProducer.createTimestampForTimeZone(PropertiesFileReader.getInstance().get3LetterTimeZoneCode());
	    String tsnowstr = tsnow.toString();
	    logger.debug("tsnowstr "+tsnowstr);
		
	    //build the content
	    String content = buid+"\t"+selectedcommand+"\t"+parameter+"\t"+correlId+"\t"+tsnowstr;
	    FileMonitorSingleton fm = FileMonitorSingleton.getInstance();
	    // The content fields are BASESTATION, heartbeat, hb, the correlation id and the current
	    // time in the configured time zone.
	    retval = fm.createFileAsEvent(pathfilename,content);
	    return retval;
	}
	

	
	
	/**
	 * create a new correlation id
	 */
	private String createCorrelationId()
	{
	   String retval = new IDGenerator().createCorrelationID();
	   return retval;
	}
}
