/*
 * Checks the calibration pull batch: the request files it writes for running calibrations, and the
 * reference values it stores once the answers are in. Each test starts from an empty database and
 * an empty request folder, with three bricks. Answers go through the same file processing as a
 * base station drop, which reads the calibration id from the file name prefix.
 */
package com.jalmefen.sensors.batch.impl;

import static com.jalmefen.sensors.BatchTestSupport.brick;
import static com.jalmefen.sensors.BatchTestSupport.clearDatabase;
import static com.jalmefen.sensors.BatchTestSupport.emptyDir;
import static com.jalmefen.sensors.BatchTestSupport.files;
import static com.jalmefen.sensors.BatchTestSupport.now;
import static com.jalmefen.sensors.BatchTestSupport.read;
import static com.jalmefen.sensors.BatchTestSupport.runJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmefen.sensors.filetrigger.FileMonitorSingleton;
import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.util.global.dto.BricksCalibrationDataObject;
import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.CalibrationDataObject;
import com.jalmefen.util.global.dto.CalibrationValueDataObject;
import com.tortario.serverside.hibernate.HibernateUtil;
import com.tortario.serverside.hibernate.facade.BricksFacade;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CalibrationBatchImplTest {

	private BricksDataObject a;
	private BricksDataObject b;
	private BricksDataObject c;

	@Before
	public void setUp() throws Exception {
		// Both are cleared so that rows and request files from an earlier test are not counted
		// here.
		clearDatabase();
		emptyDir("filetrigger.dir.tobrick");
		a = brick("BASESTATION_28-00000460d5b1", "OW", "AN", "pull", 1, null);
		b = brick("0013a200400a4a0a_28040F0105000017", "OW", "AN", "pull", 1, null);
		c = brick("0013a200400a4a0b_28040F0105000018", "OW", "AN", "pull", 1, null);
	}

	@Test
	public void requestsAReadingFromEachBrickOfARunningCalibration() throws Exception {
		String running = calibration(CalibrationDataObject.REF_AVERAGE, true, a, b);
		// Brick c belongs only to this stopped calibration, so no request for c is expected.
		calibration(CalibrationDataObject.REF_AVERAGE, false, c);

		runJob("CALIBRATION_PULL_BRICKVALUES");

		List<String> requests = new ArrayList<String>();
		for (File file : files("filetrigger.dir.tobrick")) {
			String[] fields = read(file).split("\t");
			// The request holds the brick id part, the read command built from the port id, the
			// sensor part and the correlation id. The file name must repeat the calibration, the
			// brick part and the correlation id.
			assertTrue(file.getName(), file.getName().startsWith("CALIB_PULL_TASKID_" + running + "__BRICKID_" + fields[0] + "__CORR_CALIBRATION_" + fields[3] + "__"));
			requests.add(fields[0] + " " + fields[1] + " " + fields[2]);
		}
		Collections.sort(requests);
		// Brick unique ids split at their first underscore, e.g. BASESTATION_28-00000460d5b1 gives
		// BASESTATION and 28-00000460d5b1.
		assertEquals("[0013a200400a4a0a readOW 28040F0105000017, BASESTATION readOW 28-00000460d5b1]", requests.toString());
	}

	@Test
	public void computesTheReferenceValueOfEachSampleRoundWithinAMinute() throws Exception {
		String average = calibration(CalibrationDataObject.REF_AVERAGE, true, a, b, c);
		String medianOdd = calibration(CalibrationDataObject.REF_MEDIAN, true, a, b, c);
		String medianEven = calibration(CalibrationDataObject.REF_MEDIAN, true, a, b);
		String reference = calibration(b.getUniqueId(), true, a, b, c);
		String stopped = calibration(CalibrationDataObject.REF_AVERAGE, false, a, b);
		// round 1 within 20 s; round 2: brick c two minutes later
		Timestamp t0 = now(-30 * 60000L);
		Timestamp t1 = now(-20 * 60000L);
		// Every calibration gets the same six readings. Readings of bricks outside a calibration
		// never show up in its values, since the query joins through its brick links.
		String answer = a.getBrickuniqueid() + "\t10\t" + t0 + "\n" + b.getBrickuniqueid() + "\t20\t" + new Timestamp(t0.getTime() + 10000L) + "\n"
			+ c.getBrickuniqueid() + "\t60\t" + new Timestamp(t0.getTime() + 20000L) + "\n" + a.getBrickuniqueid() + "\t1\t" + t1 + "\n"
			+ b.getBrickuniqueid() + "\t2\t" + t1 + "\n" + c.getBrickuniqueid() + "\t3\t" + new Timestamp(t1.getTime() + 120000L) + "\n";
		File dir = Files.createTempDirectory("answers").toFile();
		for (String calibration : new String[] { average, medianOdd, medianEven, reference, stopped }) {
			File file = new File(dir, "CALIB_PULL_TASKID_" + calibration + "__BRICKID_BASESTATION__CORR_CALIBRATION_X__Y.txt");
			Files.write(file.toPath(), answer.getBytes());
			FileMonitorSingleton.getInstance().processFileAsDataPushEvent(file.getAbsolutePath(), new BricksFacade().findAllBricks());
		}

		runJob("CALIBRATION_PULL_BRICKVALUES");

		// Round one averages (10 + 20 + 60) / 3 = 30 for each of its values. Round two gets null
		// because c answered 120 s after a and b.
		assertEquals("[10=30, 20=30, 60=30, 1=null, 2=null, 3=null]", values(average));
		// The median of 10, 20 and 60 is 20. The reference calibration below also gives 20,
		// because b's uniqueId is its reference and b read 20.
		assertEquals("[10=20, 20=20, 60=20, 1=null, 2=null, 3=null]", values(medianOdd));
		// With two bricks the median is the mean of the middle pair: (10 + 20) / 2 = 15 and (1 +
		// 2) / 2 = 1.5. Round two is complete here because c is not part of this calibration.
		assertEquals("[10=15, 20=15, 1=1.5, 2=1.5]", values(medianEven));
		assertEquals("[10=20, 20=20, 60=20, 1=null, 2=null, 3=null]", values(reference));
		// Readings of a stopped calibration are stored but get no calibration value.
		assertEquals("[10=null, 20=null, 1=null, 2=null]", values(stopped));
	}

	/**
	 * Saves a calibration and one link row per brick. ref is REF_AVERAGE, REF_MEDIAN or a brick
	 * uniqueId, and the returned uniqueId goes into its answer file names.
	 */
	private String calibration(String ref, boolean running, BricksDataObject... bricks) {
		CalibrationDataObject calibration = new CalibrationDataObject();
		calibration.setUniqueId(new IDGenerator().getNewID());
		calibration.setReference(ref);
		calibration.setRunning(running);
		HibernateUtil.save(calibration);
		for (BricksDataObject brick : bricks) {
			BricksCalibrationDataObject nm = new BricksCalibrationDataObject();
			nm.setUniqueId(new IDGenerator().getNewID());
			nm.setCalibrationuniqueId(calibration.getUniqueId());
			nm.setBrickuniqueId(brick.getUniqueId());
			HibernateUtil.save(nm);
		}
		return calibration.getUniqueId();
	}

	// reading=calibration value of each value of the calibration, in the order they were taken
	private String values(String calibration) {
		// Ordering by time and then reading gives a fixed order even for values taken at the same
		// moment, such as a and b at t1.
		ArrayList<CalibrationValueDataObject> values = HibernateUtil.list("select v from CalibrationValueDataObject v, BricksCalibrationDataObject nm where v.nmbrickscalibrationuniqueId = nm.uniqueId and nm.calibrationuniqueId = ?1 order by v.createdtimestamp, v.readingvalue", 0, calibration);
		List<String> retval = new ArrayList<String>();
		for (CalibrationValueDataObject value : values) {
			// stripTrailingZeros keeps the expected text independent of the stored scale, e.g.
			// 30.000 becomes 30.
			retval.add(value.getReadingvalue().stripTrailingZeros().toPlainString() + "=" + (value.getCalibrationvalue() == null ? null : value.getCalibrationvalue().stripTrailingZeros().toPlainString()));
		}
		return retval.toString();
	}
}
