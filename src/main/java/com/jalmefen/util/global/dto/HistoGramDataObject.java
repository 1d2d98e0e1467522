/*
 * Holds one bin of a histogram. BricksValueStatistic01BucketDataObejct.calcCategories builds one
 * bin per duration class, with the class index 0 to 5 as bin, its label, the number of spans and
 * their share of the total time. For spans of 30000 and 90000 ms it gives count 1 with density
 * 0.25 for <1m, and count 1 with density 0.75 for 1m-10m.
 */
package com.jalmefen.util.global.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One bin of a histogram: its lower bound or label, its count and its density
 */
public class HistoGramDataObject implements Serializable {
	private static final long serialVersionUID = -4806398470271862541L;

	private BigDecimal bin;
	private String binlabel;
	private long count;
	private double density;

	public HistoGramDataObject(BigDecimal bin, String binlabel, long count, double density) {
		setBin(bin);
		setBinlabel(binlabel);
		setCount(count);
		setDensity(density);
	}

	public BigDecimal getBin() { return bin; }
	public void setBin(BigDecimal bin) { this.bin = bin; }

	public String getBinlabel() { return binlabel; }
	public void setBinlabel(String binlabel) { this.binlabel = binlabel; }

	public long getCount() { return count; }
	public void setCount(long count) { this.count = count; }

	public double getDensity() { return density; }
	public void setDensity(double density) { this.density = density; }
}
