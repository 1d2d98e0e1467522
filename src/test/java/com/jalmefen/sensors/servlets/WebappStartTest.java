/*
 * Starts the webapp in Jetty and checks what its startup does. It checks the Quartz jobs scheduled
 * in group1, including one per brick cron that parses and none for one that does not. It checks
 * the JSON files preloaded into docroot when preloadpullbrickjsonfiles is YES. It also checks that
 * readings dropped as a file into the from-brick directory are stored as brick values. Bricks,
 * directories and the property are set up before server.start, because the startup reads them.
 */
package com.jalmefen.sensors.servlets;

import static com.jalmefen.sensors.BatchTestSupport.brick;
import static com.jalmefen.sensors.BatchTestSupport.emptyDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.BricksValueDataObject;
import com.tortario.serverside.hibernate.facade.BricksValueFacade;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * Starts the real webapp from its web.xml in an embedded Jetty
 */
public class WebappStartTest {

	@Test
	public void startSchedulesTheJobsPreloadsAndStoresDroppedReadings() throws Exception {
		BricksDataObject valid = brick("BASESTATION_28-00000460d5b1", "OW", "AN", "pull", 1, "0 0/7 * * * ?");
		BricksDataObject invalid = brick("0013a200400a4a0a_28040F0105000017", "OW", "AN", "pull", 1, "every now and then");
		BricksDataObject push = brick("0013a200400a4a0b_D0", "D0", "01", "push", 1, null);
		File docroot = emptyDir("docroot");
		File frombrick = emptyDir("filetrigger.dir.frombrick");
		System.setProperty("preloadpullbrickjsonfiles", "YES");

		// Port 0 lets the OS pick a free port.
		Server server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading makes the webapp use the test's own classes, so the
		// BricksValueFacade queries below see what the webapp stored.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		try {
			// The scheduler is fetched from the servlet context under the StdSchedulerFactory key.
			Scheduler scheduler = ((StdSchedulerFactory) webapp.getServletContext().getAttribute("org.quartz.impl.StdSchedulerFactory.KEY")).getScheduler();
			Set<String> jobs = new TreeSet<String>();
			for (JobKey key : scheduler.getJobKeys(GroupMatcher.jobGroupEquals("group1"))) {
				jobs.add(key.getName());
			}
			String[] fixed = { "UPDATE_PUSH_BRICKVALUES", "UPDATE_COLLECTED_DATAPOINTSVALUES", "CLEAN_FROMBRICKS_FILEDIR", "CALIBRATION_PULL_BRICKVALUES",
				"HEARTBEAT", "CALCUALTE_HISTORICAL_DATA", "PUBLISH_TO_FTP_SERVER", "UPDATE_PULL_BRICKVALUES_0 0/05 * * * ?", "UPDATE_PULL_BRICKVALUES_0 0 0/3 1/1 * ? *" };
			for (String job : fixed) {
				assertTrue(job + " in " + jobs, jobs.contains("job_" + job));
			}
			assertTrue(jobs.contains("job_UPDATE_PULL_BRICKVALUES_" + valid.getCronschedule()));
			assertFalse(jobs.contains("job_UPDATE_PULL_BRICKVALUES_" + invalid.getCronschedule()));
			assertEquals(16, jobs.size());

			// preloadpullbrickjsonfiles=YES writes the JSON files at start
			IDGenerator ids = new IDGenerator();
			assertTrue(new File(docroot, "data_" + ids.comformIDToJS(valid.getUniqueId()) + ".json").isFile());
			assertTrue(new File(docroot, "data_" + ids.comformIDToJS(push.getUniqueId()) + ".json").isFile());
			assertTrue(new File(docroot, "data_pushevent_" + ids.comformIDToJS(push.getBrickuniqueid()) + ".json").isFile());

			// the base station drops a reading file: written elsewhere, then moved in
			File drop = new File(frombrick.getParentFile(), "readings.txt");
			// Four lines: a valid reading, an unknown brick, a non-numeric value and a push
			// reading; only the first and last are expected to be stored.
			Files.write(drop.toPath(), ("BASESTATION_28-00000460d5b1\t21.5\t2026-03-01 10:15:00\n"
				+ "UNKNOWN_BRICK\t1\t2026-03-01 10:15:00\n"
				+ "BASESTATION_28-00000460d5b1\tnot a number\t2026-03-01 10:16:00\n"
				+ "0013a200400a4a0b_D0\t1\t2026-03-01 10:17:30\n").getBytes(StandardCharsets.UTF_8));
			Files.move(drop.toPath(), new File(frombrick, "readings.txt").toPath(), StandardCopyOption.ATOMIC_MOVE);

			BricksValueFacade bvf = new BricksValueFacade();
			long until = System.currentTimeMillis() + 30000L;
			// Polls every 200 ms, for at most 30 s, until the push reading from the file's last
			// line appears; the assertions run either way.
			while (bvf.countBrickValueByBrickUniqueID(push.getUniqueId()) == 0 && System.currentTimeMillis() < until) {
				Thread.sleep(200);
			}
			ArrayList<BricksValueDataObject> values = bvf.findBrickValueByBrickUniqueID(valid.getUniqueId());
			assertEquals(1, values.size());
			// compareTo ignores scale, so a stored 21.50 still equals 21.5.
			assertEquals(0, values.get(0).getReadingvalue().compareTo(new java.math.BigDecimal("21.5")));
			assertEquals(Timestamp.valueOf("2026-03-01 10:15:00"), values.get(0).getCreatedtimestamp());
			values = bvf.findBrickValueByBrickUniqueID(push.getUniqueId());
			assertEquals(1, values.size());
			assertEquals(0, values.get(0).getReadingvalue().compareTo(java.math.BigDecimal.ONE));
			assertEquals(Timestamp.valueOf("2026-03-01 10:17:30"), values.get(0).getCreatedtimestamp());
			// The brick with the unparsable cron has no stored values.
			assertEquals(0, bvf.countBrickValueByBrickUniqueID(invalid.getUniqueId()));
		} finally {
			server.stop();
		}
	}
}
