package com.jalmefen.util.global.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A histogram: its bins, the highest density of a bin, and mean and standard deviation of the values
 */
public class HistoGramWrapperDataObject implements Serializable {
	private static final long serialVersionUID = 2876510395446651283L;

	private ArrayList<HistoGramDataObject> datapoints = new ArrayList<HistoGramDataObject>();
	private double maxbincountdensity;
	private Double mean;
	private Double stddev;

	public ArrayList<HistoGramDataObject> getDatapoints() { return datapoints; }

	public double getMaxbincountdensity() { return maxbincountdensity; }
	public void setMaxbincountdensity(double maxbincountdensity) { this.maxbincountdensity = maxbincountdensity; }

	public Double getMean() { return mean; }
	public void setMean(Double mean) { this.mean = mean; }

	public Double getStddev() { return stddev; }
	public void setStddev(Double stddev) { this.stddev = stddev; }
}
