/*
 * Carries the outcome of one batch run: a batch name, total, successful and failed counts, and a
 * duration in milliseconds. Constructors and setters only store values; counts not passed stay 0.
 * toString joins the counts with the duration formatted as hours, minutes and seconds.
 */
package com.tortario.global.dto.batch;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

/**
 * BatchRunResultDataObject - the result of a batch run: counts and execution time
 */
public class BatchRunResultDataObject implements Serializable {
	private static final long serialVersionUID = -2287573777152873117L;
	
	private String batchName = "";
	private int countsuccessful = 0;
	private int countfailed = 0;
	private int total = 0;
	private long timeduration = 0L;
	
	public BatchRunResultDataObject(String batchname) {
		setBatchName(batchname);
	}
	
	public BatchRunResultDataObject(String batchname, int total, int countsuccessful, int countfailure) {
		setBatchName(batchname);
		setCountfailed(countfailure);
		setCountsuccessful(countsuccessful);
		setTotal(total);
	}
	

	
	/**
	 * Leaves batchName as the empty string and the duration at 0.
	 */
	public BatchRunResultDataObject(int total, int countsuccessful, int countfailure) {
		setCountfailed(countfailure);
		setCountsuccessful(countsuccessful);
		setTotal(total);
	}
	
	@Override
	public String toString() {
		String retval = new StringBuilder("TOTAL: ").append(getTotal()).append("\t").append("SUCCESSFUL: ").append(getCountsuccessful()).append("\t").append("FAILED: ").append(getCountfailed()).append("\t").append("EXECUTION TIME; ").append(formatExecutionTime(timeduration)).toString();
		return retval;
	}
	

	public int getCountsuccessful() {
		return countsuccessful;
	}

	public void setCountsuccessful(int countsuccessful) {
		this.countsuccessful = countsuccessful;
	}

	public int getCountfailed() {
		return countfailed;
	}

	public void setCountfailed(int countfailed) {
		this.countfailed = countfailed;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getBatchName() {
		return batchName;
	}

	public void setBatchName(String batchName) {
		this.batchName = batchName;
	}

	public long getTimeduration() {
		return timeduration;
	}

	public void setTimeduration(long timeduration) {
		this.timeduration = timeduration;
	}
	
	
	/**
	 * Durations of 0 or less print N/A. Otherwise milliseconds are divided by 1000 at 7-digit
	 * DECIMAL32 precision, cut to whole seconds by longValue and split into h:mm:ss. For example,
	 * 3725400 ms gives 3725 s and 1:02:05; hours are not wrapped at 24.
	 */
	private String formatExecutionTime(long timedurationms) {
		String retval = "N/A";
		if (timedurationms > 0L) {
			BigDecimal totalTime = new BigDecimal(timedurationms);
			BigDecimal totalTimeS = totalTime.divide(new BigDecimal(1000), MathContext.DECIMAL32);
			long seconds = totalTimeS.longValue();

			  long absSeconds = Math.abs(seconds);
			  String positive = String.format(
			      "%d:%02d:%02d", 
			      absSeconds / 3600,
			      (absSeconds % 3600) / 60,
			      absSeconds % 60);
			  retval = positive;
		}
		return retval;
	}
}
