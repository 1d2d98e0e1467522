/*
 * Computes one daily summary row for a brick. It takes today's date in the configured zone and
 * fetches the brick's values from yesterday's midnight to today's midnight. One pass over them
 * keeps the minimum, maximum and sum, and the result is saved as a BricksHistoryDataObject through
 * BricksHistoryFacade. When the day has no values nothing is saved, so a brick's history can lack
 * a date.
 */
package com.jalmefen.sensors.businesslogic;

import com.jalmefen.sensors.config.PropertiesFileReader;
import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.sensors.util.TimeStampProducer;
import com.jalmefen.util.global.dto.BricksHistoryDataObject;
import com.jalmefen.util.global.dto.BricksValueDataObject;
import com.tortario.serverside.hibernate.facade.BricksHistoryFacade;
import com.tortario.serverside.hibernate.facade.BricksValueFacade;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Produces the daily history of a brick: count, minimum, maximum and average of the values of a day
 */
public class DataHistoryProducer {

	private static Logger logger = Logger.getLogger(DataHistoryProducer.class);

	// the history of yesterday (in the configured time zone); a day without values stores nothing
	public void produceHistoryOnlyYesterDay(String brickuniqueId) {
		logger.info("----> DataHistoryProducer.produceHistoryOnlyYesterDay(" + brickuniqueId + ")");
		// The day boundary follows the wall clock of the configured zone, not the JVM default
		// zone; a code that TimeZone does not recognize makes it fall back to GMT.
		LocalDate today = TimeStampProducer.createTimestampForTimeZone(PropertiesFileReader.getInstance().get3LetterTimeZoneCode()).toLocalDateTime().toLocalDate();
		LocalDate yesterday = today.minusDays(1);
		ArrayList<BricksValueDataObject> values = new BricksValueFacade().findBrickValueByBrickUniqueIDBetween(brickuniqueId, Timestamp.valueOf(yesterday.atStartOfDay()), Timestamp.valueOf(today.atStartOfDay()));
		if (!values.isEmpty()) {
			// Seeding min and max with the first value rather than zero keeps the result right for
			// all-negative or all-positive readings; the loop then sees that first value once more
			// without effect.
			BigDecimal min = values.get(0).getReadingvalue();
			BigDecimal max = min;
			BigDecimal sum = BigDecimal.ZERO;
			Iterator<BricksValueDataObject> values_it = values.iterator();
			while (values_it.hasNext()) {
				BigDecimal v = values_it.next().getReadingvalue();
				min = min.min(v);
				max = max.max(v);
				sum = sum.add(v);
			}
			BricksHistoryDataObject history = new BricksHistoryDataObject();
			history.setUniqueId(new IDGenerator().getNewID());
			history.setBrickuniqueId(brickuniqueId);
			history.setHistorydate(Date.valueOf(yesterday));
			history.setCountvalues(values.size());
			history.setMinvalue(min);
			history.setMaxvalue(max);
			// DECIMAL64 (16 significant digits, half-even) keeps a non-terminating quotient from
			// throwing: a sum of 10 over 3 values gives 3.333333333333333 instead of an
			// ArithmeticException.
			history.setAvgvalue(sum.divide(new BigDecimal(values.size()), MathContext.DECIMAL64));
			new BricksHistoryFacade().saveHistory(history);
		}
		logger.info("<---- DataHistoryProducer.produceHistoryOnlyYesterDay(" + brickuniqueId + ") " + values.size() + " values");
	}
}
