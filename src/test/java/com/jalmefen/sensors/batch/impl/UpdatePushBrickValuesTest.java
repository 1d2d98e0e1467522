/*
 * Tests UPDATE_PUSH_BRICKVALUES, which writes a data_pushevent_<brick id>.json chart file into
 * docroot for each active push brick that has readings. points() flattens the file's single series
 * into a compact string, so a whole point list is checked in one assertion.
 */
package com.jalmefen.sensors.batch.impl;

import static com.jalmefen.sensors.BatchTestSupport.brick;
import static com.jalmefen.sensors.BatchTestSupport.emptyDir;
import static com.jalmefen.sensors.BatchTestSupport.files;
import static com.jalmefen.sensors.BatchTestSupport.now;
import static com.jalmefen.sensors.BatchTestSupport.read;
import static com.jalmefen.sensors.BatchTestSupport.runJob;
import static com.jalmefen.sensors.BatchTestSupport.value;
import static org.junit.Assert.assertEquals;

import com.jalmefen.util.global.dto.BricksDataObject;

import flexjson.JSONDeserializer;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UpdatePushBrickValuesTest {

	private static final long MINUTE = 60000L;

	@Test
	public void writesTheLastTwoHoursOfEachActivePushBrickWithValues() throws Exception {
		File docroot = emptyDir("docroot");
		BricksDataObject analog = brick("0013a200400a4a0a_A0", "A0", "AN", "push", 1, null);
		Timestamp a1 = now(-90 * MINUTE);
		Timestamp a2 = now(-30 * MINUTE);
		// Taken 180 minutes ago, this reading is outside the two-hour window and must not appear.
		value(analog, "10.5", now(-180 * MINUTE));
		value(analog, "11.5", a1);
		value(analog, "12.5", a2);
		BricksDataObject digital = brick("0013a200400a4a0a_D1", "D1", "01", "push", 1, null);
		Timestamp d1 = now(-100 * MINUTE);
		Timestamp d2 = now(-60 * MINUTE);
		Timestamp d3 = now(-20 * MINUTE);
		value(digital, "0", now(-180 * MINUTE));
		value(digital, "1", d1);
		value(digital, "1", d2);
		value(digital, "0", d3);
		// A brick with no readings and an inactive brick with a reading: neither gets a file,
		// which is why exactly two files exist.
		brick("0013a200400a4a0a_A1", "A1", "AN", "push", 1, null);
		BricksDataObject inactive = brick("0013a200400a4a0a_A2", "A2", "AN", "push", 0, null);
		value(inactive, "1", now(-MINUTE));

		runJob("UPDATE_PUSH_BRICKVALUES");

		// Points are listed newest first: 30 min, then 90 min.
		assertEquals("[[" + a2.getTime() + ",12.5],[" + a1.getTime() + ",11.5]]", points(new File(docroot, "data_pushevent_0013a200400a4a0a_A0.json")));
		// the step: the older value repeated 10 ms before the change
		assertEquals("[[" + d3.getTime() + ",0],[" + (d3.getTime() - 10L) + ",1],[" + d2.getTime() + ",1],[" + d1.getTime() + ",1]]",
			points(new File(docroot, "data_pushevent_0013a200400a4a0a_D1.json")));
		assertEquals(2, files("docroot").size());
	}

	// the points of the one series of the file as [[ms,value],...]
	@SuppressWarnings("unchecked")
	private String points(File file) throws Exception {
		List<Map<String, Object>> series = new JSONDeserializer<List<Map<String, Object>>>().deserialize(read(file));
		// The file must hold exactly one series.
		assertEquals(1, series.size());
		StringBuilder retval = new StringBuilder("[");
		for (List<Number> point : (List<List<Number>>) series.get(0).get("data")) {
			retval.append(retval.length() > 1 ? "," : "").append("[").append(point.get(0).longValue()).append(",").append(new java.math.BigDecimal(point.get(1).toString()).stripTrailingZeros().toPlainString()).append("]");
		}
		return retval.append("]").toString();
	}
}
