package com.jalmefen.util.global.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The time spans (ms) a digital brick stayed at one reading value, and their duration classes
 */
public class BricksValueStatistic01BucketDataObejct implements Serializable {
	private static final long serialVersionUID = -3960471586601227744L;

	// upper limits (ms) of the duration classes and their labels; the last class has no limit
	private static final long[] CONST_CLASS_LIMITS = { 60000L, 600000L, 3600000L, 21600000L, 86400000L };
	private static final String[] CONST_CLASS_LABELS = { "<1m", "1m-10m", "10m-1h", "1h-6h", "6h-1d", ">1d" };

	private int bucketReadingValue;
	private ArrayList<Long> timespanList = new ArrayList<Long>();

	public BricksValueStatistic01BucketDataObejct(BigDecimal readingvalue) {
		setBucketReadingValue(readingvalue.intValue());
	}

	public void addTimeSpan(long timespan, int bucketClass) {
		timespanList.add(timespan);
	}

	// the time spans grouped into duration classes, each with its count and its share of the bucket's time
	public ArrayList<HistoGramDataObject> calcCategories() {
		ArrayList<HistoGramDataObject> retval = new ArrayList<HistoGramDataObject>();
		long[] sums = new long[CONST_CLASS_LABELS.length];
		long[] counts = new long[CONST_CLASS_LABELS.length];
		long total = 0L;
		Iterator<Long> timespan_it = timespanList.iterator();
		while (timespan_it.hasNext()) {
			long span = timespan_it.next();
			int c = 0;
			while (c < CONST_CLASS_LIMITS.length && span >= CONST_CLASS_LIMITS[c]) {
				c++;
			}
			sums[c] += span;
			counts[c]++;
			total += span;
		}
		for (int c = 0; c < CONST_CLASS_LABELS.length; c++) {
			double share = total > 0L ? (double) sums[c] / total : 0.0D;
			retval.add(new HistoGramDataObject(new BigDecimal(c), CONST_CLASS_LABELS[c], counts[c], share));
		}
		return retval;
	}

	@Override
	public String toString() {
		String retval = "BUCKET READING VALUE [" + bucketReadingValue + "] NUMBER OF TIME SPANS [" + timespanList.size() + "]";
		return retval;
	}

	public int getBucketReadingValue() { return bucketReadingValue; }
	public void setBucketReadingValue(int bucketReadingValue) { this.bucketReadingValue = bucketReadingValue; }

	public ArrayList<Long> getTimespanList() { return timespanList; }
}
