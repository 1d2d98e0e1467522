/*
 * Stores brick readings and reads them back per brick through HibernateUtil, along with counts,
 * the average and a population standard deviation. Every list query orders by createdtimestamp
 * descending, so the first element is the newest reading.
 */
package com.tortario.serverside.hibernate.facade;

import com.jalmefen.util.global.dto.BricksValueDataObject;
import com.jalmefen.util.global.dto.BricksValueStdDevDataObject;
import com.tortario.serverside.hibernate.HibernateUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads and stores the values of the bricks; lists come newest first
 */
public class BricksValueFacade {

	/**
	 * Shared by the single-value lookup and both list lookups; ?1 is bound to the brick's
	 * uniqueId.
	 */
	private static final String CONST_BY_BRICK = "from BricksValueDataObject where brickuniqueId = ?1 order by createdtimestamp desc";

	public void saveBrickValue(BricksValueDataObject value) {
		HibernateUtil.save(value);
	}

	public BricksValueDataObject findLastBrickValueForBrick(String brickuniqueId) {
		BricksValueDataObject retval = HibernateUtil.uniqueResult(CONST_BY_BRICK, brickuniqueId);
		return retval;
	}

	public ArrayList<BricksValueDataObject> findBrickValueByBrickUniqueID(String brickuniqueId) {
		ArrayList<BricksValueDataObject> retval = HibernateUtil.list(CONST_BY_BRICK, 0, brickuniqueId);
		return retval;
	}

	// the newest n values
	public ArrayList<BricksValueDataObject> findBrickValueByBrickUniqueID(String brickuniqueId, int n) {
		ArrayList<BricksValueDataObject> retval = HibernateUtil.list(CONST_BY_BRICK, n, brickuniqueId);
		return retval;
	}

	// the values from (inclusive) to (exclusive)
	public ArrayList<BricksValueDataObject> findBrickValueByBrickUniqueIDBetween(String brickuniqueId, Timestamp from, Timestamp to) {
		// A reading exactly at to is left for the next range, so consecutive ranges such as 10:00
		// to 11:00 and 11:00 to 12:00 count each reading once.
		ArrayList<BricksValueDataObject> retval = HibernateUtil.list("from BricksValueDataObject where brickuniqueId = ?1 and createdtimestamp >= ?2 and createdtimestamp < ?3 order by createdtimestamp desc", 0, brickuniqueId, from, to);
		return retval;
	}

	// the number of values of all bricks from (inclusive) to (exclusive)
	public long countBrickValuesBetween(Timestamp from, Timestamp to) {
		Long retval = HibernateUtil.uniqueResult("select count(*) from BricksValueDataObject where createdtimestamp >= ?1 and createdtimestamp < ?2", from, to);
		return retval;
	}

	public long countBrickValueByBrickUniqueID(String brickuniqueId) {
		Long retval = HibernateUtil.uniqueResult("select count(*) from BricksValueDataObject where brickuniqueId = ?1", brickuniqueId);
		return retval;
	}

	public Double calcAvgBrickValueByBrickUniqueIDImpl(String brickuniqueId) {
		// Averaged in the database; a brick with no readings yields null, because SQL avg over no
		// rows is null.
		Double retval = HibernateUtil.uniqueResult("select avg(readingvalue) from BricksValueDataObject where brickuniqueId = ?1", brickuniqueId);
		return retval;
	}

	// the (population) standard deviation of all values of the brick
	public BricksValueStdDevDataObject calculateStdDevOfBrickValuesForBrick(String brickuniqueId) {
		// Loads every reading of the brick, so the cost grows with the length of its history.
		ArrayList<BricksValueDataObject> values = findBrickValueByBrickUniqueID(brickuniqueId);
		double sum = 0.0D;
		double sumsquares = 0.0D;
		Iterator<BricksValueDataObject> values_it = values.iterator();
		while (values_it.hasNext()) {
			double v = values_it.next().getReadingvalue().doubleValue();
			sum += v;
			sumsquares += v * v;
		}
		// A brick with no readings gets 0.0 instead of the NaN that dividing by zero would give.
		double stddev = 0.0D;
		if (!values.isEmpty()) {
			double mean = sum / values.size();
			// Takes the mean of the squares minus the squared mean: for readings 2 and 4 that is
			// 20/2 − 9 = 1, so the result is 1. Math.max keeps rounding error from handing sqrt a
			// tiny negative number, which would return NaN.
			stddev = Math.sqrt(Math.max(0.0D, sumsquares / values.size() - mean * mean));
		}
		BricksValueStdDevDataObject retval = new BricksValueStdDevDataObject(stddev);
		return retval;
	}
}
