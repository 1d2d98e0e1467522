/*
 * Runs the daily history batch. It loads every brick through BricksFacade and asks one
 * DataHistoryProducer to build the previous day's history for each brick's unique id. It then
 * returns a BatchRunResultDataObject holding the brick count and the elapsed milliseconds.
 */
package com.jalmefen.sensors.batch.impl;

import com.tortario.global.dto.batch.BATCHNAMECONSTANTS;
import com.tortario.global.dto.batch.BatchRunResultDataObject;
import com.tortario.serverside.hibernate.facade.BricksFacade;
import com.jalmefen.sensors.businesslogic.DataHistoryProducer;
import com.jalmefen.sensors.servlets.batch.ScreenScraperJobDataObject;
import com.jalmefen.util.global.dto.BricksDataObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * This implementation produces the history data of yesterday for every brick.
 * 
 */
public class CalculateHistoricalDataBatchImpl implements Serializable {
	private static final long serialVersionUID = 4908240188333334622L;

	private static Logger logger = Logger.getLogger(CalculateHistoricalDataBatchImpl.class);
	
	public CalculateHistoricalDataBatchImpl() {
		super();
	}
	
	/**
	 * Produces the history of yesterday for all bricks
	 * 
	 * @param job
	 * @return the result of the batch run
	 */
	public BatchRunResultDataObject processCalcHistoricalDataRequest(ScreenScraperJobDataObject job) {
		logger.info("----> CalculateHistoricalDataBatchImpl.processCalcHistoricalDataRequest()");
		
		// Wall-clock start time; its difference to the end time becomes the run's duration in
		// milliseconds, which BatchRunResultDataObject later renders as h:mm:ss.
		long start = System.currentTimeMillis();
		
		DataHistoryProducer dhp = new DataHistoryProducer();
		int count = 0;
		BricksFacade bf = new BricksFacade();		
		List<BricksDataObject>allb = bf.findAllBricks();
		Iterator<BricksDataObject> allb_it = allb.iterator();
		while (allb_it.hasNext()) {					
			// Counts each brick handed to the producer; with no bricks the loop body never runs
			// and count stays 0.
			count++;
			BricksDataObject elem = allb_it.next();	
			dhp.produceHistoryOnlyYesterDay(elem.getUniqueId());
		}
		
		long end = System.currentTimeMillis();	
		long dif = end - start;
		
		BatchRunResultDataObject retval = new BatchRunResultDataObject(BATCHNAMECONSTANTS.CALCUALTE_HISTORICAL_DATA);
		retval.setTotal(count);
		// The successful count is set to the same value as the total, so countfailed keeps its
		// default of 0.
		retval.setCountsuccessful(count);
		retval.setTimeduration(dif);
		logger.info("<---- CalculateHistoricalDataBatchImpl.processCalcHistoricalDataRequest()");	
		return retval;
	}
}
