/*
 * Checks the daily history batch and the data points chart built from it, firing both jobs through
 * the real scheduler against the database. Readings sit on both sides of midnight, so the
 * assertions pin down which day each one counts for. The history job runs twice to show that a
 * day's rows are not duplicated.
 */
package com.jalmefen.sensors.batch.impl;

import static com.jalmefen.sensors.BatchTestSupport.brick;
import static com.jalmefen.sensors.BatchTestSupport.emptyDir;
import static com.jalmefen.sensors.BatchTestSupport.now;
import static com.jalmefen.sensors.BatchTestSupport.read;
import static com.jalmefen.sensors.BatchTestSupport.runJob;
import static com.jalmefen.sensors.BatchTestSupport.value;
import static org.junit.Assert.assertEquals;

import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.BricksHistoryDataObject;
import com.tortario.serverside.hibernate.HibernateUtil;

import flexjson.JSONDeserializer;

import java.io.File;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CalculateHistoricalDataBatchImplTest {

	@Test
	public void historyOfYesterdayOnceForEachBrickAndDataPointsPerDay() throws Exception {
		// Today is taken in the configured time zone, the clock the helpers use, so the day
		// boundaries match the ones the jobs see.
		LocalDate today = now(0L).toLocalDateTime().toLocalDate();
		Timestamp yesterdayMorning = Timestamp.valueOf(today.minusDays(1).atTime(8, 0));
		Timestamp yesterdayNight = Timestamp.valueOf(today.minusDays(1).atTime(23, 59, 59));
		Timestamp todayMidnight = Timestamp.valueOf(today.atStartOfDay());
		BricksDataObject x = brick("BASESTATION_28-00000460d5b1", "OW", "AN", "pull", 1, null);
		value(x, "1", yesterdayMorning);
		value(x, "2.5", yesterdayMorning);
		value(x, "6", yesterdayNight);
		// Stamped at today's midnight, this value belongs to today and must stay out of
		// yesterday's history of x.
		value(x, "100", todayMidnight);
		BricksDataObject y = brick("0013a200400a4a0a_28040F0105000017", "OW", "AN", "pull", 1, null);
		value(y, "-4", yesterdayMorning);
		// A brick with no readings; the two expected rows show it gets no history row.
		brick("0013a200400a4a0b_28040F0105000018", "OW", "AN", "pull", 1, null);

		runJob("CALCUALTE_HISTORICAL_DATA");
		runJob("CALCUALTE_HISTORICAL_DATA");

		ArrayList<BricksHistoryDataObject> rows = HibernateUtil.list("from BricksHistoryDataObject order by countvalues desc", 0);
		// Two rows after two runs: one for yesterday for each brick that has readings.
		assertEquals(2, rows.size());
		assertEquals(x.getUniqueId(), rows.get(0).getBrickuniqueId());
		assertEquals(Date.valueOf(today.minusDays(1)), rows.get(0).getHistorydate());
		assertEquals(3L, rows.get(0).getCountvalues());
		// Yesterday's values of x are 1, 2.5 and 6, so the average is 9.5 / 3 = 3.1666..., stored
		// to six places.
		assertEquals("1 6 3.166667", rows.get(0).getMinvalue().stripTrailingZeros().toPlainString() + " " + rows.get(0).getMaxvalue().stripTrailingZeros().toPlainString() + " " + rows.get(0).getAvgvalue().stripTrailingZeros().toPlainString());
		assertEquals(1L, rows.get(1).getCountvalues());
		assertEquals("-4", rows.get(1).getAvgvalue().stripTrailingZeros().toPlainString());

		File docroot = emptyDir("docroot");
		runJob("UPDATE_COLLECTED_DATAPOINTSVALUES");

		List<Map<String, Object>> series = new JSONDeserializer<List<Map<String, Object>>>().deserialize(read(new File(docroot, "data-points-total-history.json")));
		@SuppressWarnings("unchecked")
		List<List<Number>> days = (List<List<Number>>) series.get(0).get("data");
		// The chart covers 100 days ending today. Yesterday's point counts x's three values plus
		// y's one, today's point counts the midnight value, and the oldest day counts none.
		assertEquals(100, days.size());
		assertEquals(todayMidnight.getTime(), days.get(99).get(0).longValue());
		assertEquals(1, days.get(99).get(1).intValue());
		assertEquals(Timestamp.valueOf(today.minusDays(1).atStartOfDay()).getTime(), days.get(98).get(0).longValue());
		assertEquals(4, days.get(98).get(1).intValue());
		assertEquals(0, days.get(0).get(1).intValue());
	}
}
