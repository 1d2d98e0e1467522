/*
 * Runs one scheduled batch task each time Quartz fires this job. The task is chosen by the job ID
 * found in the ScreenScraperJobDataObject that the job detail's data map holds under
 * CONST_JOB_DATA_OBJECT. Each branch does the same steps: it records the start time, builds a
 * fresh batch object, calls it with or without the data object, and then logs the result and the
 * elapsed time. Every exception thrown inside the dispatch is caught and logged, and none of them
 * reaches the scheduler.
 */
package com.jalmefen.sensors.servlets.batch;

import com.tortario.global.dto.batch.BATCHNAMECONSTANTS;
import com.tortario.global.dto.batch.BatchRunResultDataObject;
import com.jalmefen.sensors.batch.impl.CalculateHistoricalDataBatchImpl;
import com.jalmefen.sensors.batch.impl.CalibrationBatchImpl;
import com.jalmefen.sensors.batch.impl.CleanFromBrickFileDir;
import com.jalmefen.sensors.batch.impl.FTPServerBatchImpl;
import com.jalmefen.sensors.batch.impl.HeartBeatBatchImpl;
import com.jalmefen.sensors.batch.impl.UpdatePullBrickValues;
import com.jalmefen.sensors.batch.impl.UpdatePushBrickValues;
import com.jalmefen.sensors.businesslogic.PrepareIndexView;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Der ProxyJob organisiert die Jobs im Quartz Framework, um die entsprechenden 
 * Job-implementierungen zu starten. Die Klasse bietet die Moeglichkeit, je nach Job-ID 
 * eine spezielle Job-Implementierung zu erstellen und zu starten.
 */
public class ProxyJob implements Job, Serializable {
	private static final long serialVersionUID = -4144610086515468439L;
	private static Logger logger = Logger.getLogger(ProxyJob.class);
	/**
	 * This is a named logger, separate from the class logger. It gets one tab-separated line per
	 * finished batch with these fields: label, elapsed ms, job ID, start ms, end ms.
	 */
	private static final Logger loggerTiming = Logger.getLogger("timingLogger");
	
    /**
     * das Key fuer das JobDataObject, welches bei der Quartz Message die 
     * Informationen ueber den zu startenden Job beinhaltet.
     */
    public static final String CONST_JOB_DATA_OBJECT = "jobDataObject"; 


    /**
     * startet den Job. Prueft dabei die Job-ID und startet die 
     * entsprechende Batch-Implementierung. Unbekannte Job-IDs werden als Fehler protokolliert.
     */
    public synchronized void execute(JobExecutionContext context) throws JobExecutionException {

        /**
         * get the job data object from the job detail
         */
        ScreenScraperJobDataObject jobDataObject = (ScreenScraperJobDataObject) context.getJobDetail().getJobDataMap().get(CONST_JOB_DATA_OBJECT);

        // This runs before the try block. If the map has no entry under CONST_JOB_DATA_OBJECT, the
        // null dereference here ends execute with an exception that the catch below never sees.
        logger.info("JOB FIRED ("+new Date()+") : BATCH Name ("+jobDataObject.getJobUniqueID()+")");
        
        /** Check the existing Batches **/
    	try {
			logger.debug(">>>> EXECUTE BATCH JOB");
			// The branches are tested in order and the first match wins. All of them compare with
			// equals except the pull branch, which uses contains.
			if(jobDataObject.getJobUniqueID().equals(BATCHNAMECONSTANTS.UPDATE_PUSH_BRICKVALUES)) {
				logger.info(">>>> EXECUTE BATCH JOB "+jobDataObject.getJobUniqueID());
				// The timing is wall-clock milliseconds around the batch call only. For example,
				// start 1000 and end 1250 give time 250.
				long start = System.currentTimeMillis();
				UpdatePushBrickValues upbv = new UpdatePushBrickValues();
				BatchRunResultDataObject result = upbv.processBatchrequest();
				long end = System.currentTimeMillis();
				long time = end-start;
				logger.info("<<<< BATCH JOB "+jobDataObject.getJobUniqueID()+"  RESULT ="+result);
				// The label text is fixed per branch, and the job ID follows it as its own field.
				// For the pull branch the ID may differ from the label constant.
				loggerTiming.info("TIMING	BATCH UPDATE_PUSH_BRICKVALUES	"+time+"	"+jobDataObject.getJobUniqueID()+"	"+start+"	"+end);
			} else if(jobDataObject.getJobUniqueID().contains(BATCHNAMECONSTANTS.UPDATE_PULL_BRICKVALUES)) {
				// It is reached for any ID that contains the pull constant, so IDs with extra text
				// around the constant also run this batch. An ID equal to the push constant has
				// already been taken by the branch above. This branch and the ones below it pass
				// the whole data object to the batch.
				logger.info(">>>> EXECUTE BATCH JOB "+jobDataObject.getJobUniqueID());
				long start = System.currentTimeMillis();
				UpdatePullBrickValues upbv = new UpdatePullBrickValues();
				BatchRunResultDataObject result = upbv.processBatchrequest(jobDataObject);
				long end = System.currentTimeMillis();
				long time = end-start;
				logger.info("<<<< BATCH JOB "+jobDataObject.getJobUniqueID()+"  RESULT ="+result);
				loggerTiming.info("TIMING	BATCH UPDATE_PULL_BRICKVALUES	"+time+"	"+jobDataObject.getJobUniqueID()+"	"+start+"	"+end);
				
			} else if(jobDataObject.getJobUniqueID().equals(BATCHNAMECONSTANTS.UPDATE_COLLECTED_DATAPOINTSVALUES)) {
				logger.info(">>>> EXECUTE BATCH JOB "+jobDataObject.getJobUniqueID());
				long start = System.currentTimeMillis();
				PrepareIndexView index = new PrepareIndexView();
				// Passes a fixed 100 and the output file name. Nothing is returned, so the log
				// line below carries only the ID.
				index.createJsonFileDataPointsTotal(100, "data-points-total-history.json");
				long end = System.currentTimeMillis();
				long time = end-start;
				logger.info("<<<< BATCH JOB "+jobDataObject.getJobUniqueID());
				loggerTiming.info("TIMING	BATCH UPDATE_COLLECTED_DATAPOINTSVALUES	"+time+"	"+jobDataObject.getJobUniqueID()+"	"+start+"	"+end);
			} else if(jobDataObject.getJobUniqueID().equals(BATCHNAMECONSTANTS.CLEAN_FROMBRICKS_FILEDIR)) {
				logger.info(">>>> EXECUTE BATCH JOB "+jobDataObject.getJobUniqueID());
				long start = System.currentTimeMillis();
				CleanFromBrickFileDir cleaner = new CleanFromBrickFileDir();
				BatchRunResultDataObject result = cleaner.processBatchrequest();
				long end = System.currentTimeMillis();
				long time = end-start;
				logger.info("<<<< BATCH JOB "+jobDataObject.getJobUniqueID()+"  RESULT ="+result);
				loggerTiming.info("TIMING	BATCH CLEAN_FROMBRICKS_FILEDIR	"+time+"	"+jobDataObject.getJobUniqueID()+"	"+start+"	"+end);
				
			} else if(jobDataObject.getJobUniqueID().equals(BATCHNAMECONSTANTS.CALIBRATION_PULL_BRICKVALUES)) {
				logger.info(">>>> EXECUTE BATCH JOB "+jobDataObject.getJobUniqueID());
				long start = System.currentTimeMillis();
				CalibrationBatchImpl impl = new CalibrationBatchImpl();
				// The result that is logged comes from this call alone. The follow-up call below
				// returns nothing into it.
				BatchRunResultDataObject result = impl.processCalibrationRequest(jobDataObject);
				/**since the calibration does not need to contain all sensors,
				 * we need to calculate the missing datapoints for the missing sensors
				 * based on other data **/
				impl.calculateEmptyCalibartionValues();
				// The end time is taken after both calibration calls, so the logged time covers
				// the gap-filling step too.
				long end = System.currentTimeMillis();
				long time = end-start;
				logger.info("<<<< BATCH JOB "+jobDataObject.getJobUniqueID()+"  RESULT ="+result);
				loggerTiming.info("TIMING	BATCH CALIBRATION_PULL_BRICKVALUES	"+time+"	"+jobDataObject.getJobUniqueID()+"	"+start+"	"+end);
				
			} else if(jobDataObject.getJobUniqueID().equals(BATCHNAMECONSTANTS.HEARTBEAT)) {
				logger.info(">>>> EXECUTE BATCH HEARTBEAT "+jobDataObject.getJobUniqueID());
				long start = System.currentTimeMillis();
				HeartBeatBatchImpl impl = new HeartBeatBatchImpl();
				BatchRunResultDataObject result = impl.processHeartBeatRequest(jobDataObject);
				long end = System.currentTimeMillis();
				long time = end-start;
				logger.info("<<<< BATCH JOB "+jobDataObject.getJobUniqueID()+"  RESULT ="+result);
				loggerTiming.info("TIMING	BATCH HEARTBEAT	"+time+"	"+jobDataObject.getJobUniqueID()+"	"+start+"	"+end);
				
			} else if(jobDataObject.getJobUniqueID().equals(BATCHNAMECONSTANTS.CALCUALTE_HISTORICAL_DATA)) {
				logger.info(">>>> EXECUTE BATCH CALCUALTE_HISTORICAL_DATA "+jobDataObject.getJobUniqueID());
				long start = System.currentTimeMillis();
				CalculateHistoricalDataBatchImpl impl = new CalculateHistoricalDataBatchImpl();
				BatchRunResultDataObject result = impl.processCalcHistoricalDataRequest(jobDataObject);
				long end = System.currentTimeMillis();
				long time = end-start;
				logger.info("<<<< BATCH JOB "+jobDataObject.getJobUniqueID()+"  RESULT ="+result);
				loggerTiming.info("TIMING	BATCH CALCUALTE_HISTORICAL_DATA	"+time+"	"+jobDataObject.getJobUniqueID()+"	"+start+"	"+end);
			} else if(jobDataObject.getJobUniqueID().equals(BATCHNAMECONSTANTS.PUBLISH_TO_FTP_SERVER)) {
				logger.info(">>>> EXECUTE BATCH PUBLISH_TO_FTP_SERVER "+jobDataObject.getJobUniqueID());
				long start = System.currentTimeMillis();
				FTPServerBatchImpl impl = new FTPServerBatchImpl();
				BatchRunResultDataObject result = impl.processFTPServerCopyRequest(jobDataObject);
				long end = System.currentTimeMillis();
				long time = end-start;
				logger.info("<<<< BATCH JOB "+jobDataObject.getJobUniqueID()+"  RESULT ="+result);
				loggerTiming.info("TIMING	BATCH PUBLISH_TO_FTP_SERVER	"+time+"	"+jobDataObject.getJobUniqueID()+"	"+start+"	"+end);
			} else {
				// This is reached when no branch matches, including for an empty ID.
				logger.error(">>>> ERROR: BATCH JOB "+jobDataObject.getJobUniqueID()+" IS NOT KNOWN!");
				// The catch block below catches this exception as well, so an unknown ID ends up
				// as two error log entries and execute returns normally.
				throw new RuntimeException(">>>> ERROR: BATCH JOB "+jobDataObject.getJobUniqueID()+" IS NOT KNOWN! CHECK INTERFACE BATCH_NAME FOR POSSIBLE NAMES");
			}
			
    	} catch(Exception e) {
    		// Writes the trace to standard error in addition to the log entry. No
    		// JobExecutionException is raised, so the scheduler sees the run as finished.
    		e.printStackTrace();
    		logger.error("ERROR: SOMETHING WENT WRONG WHEN PROCESSING A BATCH JOB!!!", e);
    	}
    }



}
