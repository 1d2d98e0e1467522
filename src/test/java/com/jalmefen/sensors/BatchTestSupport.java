package com.jalmefen.sensors;

import static org.junit.Assert.assertTrue;

import com.jalmefen.sensors.config.PropertiesFileReader;
import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.sensors.servlets.batch.BlueLineJobs;
import com.jalmefen.sensors.util.TimeStampProducer;
import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.BricksValueDataObject;
import com.tortario.serverside.hibernate.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;

/**
 * Fires a batch as the program does (BlueLineJobs onto a Quartz scheduler, the trigger runs ProxyJob)
 * and saves the rows the tests need.
 */
public class BatchTestSupport {

	// a cron expression that does not fire by itself during a test
	public static final String CONST_NEVER = "0 0 0 1 1 ? 2099";

	/**
	 * One scheduler serves every test in the JVM; it is started on first use and never shut down.
	 */
	private static Scheduler scheduler = null;

	public static void runJob(String jobName) throws Exception {
		runJob(CONST_NEVER, jobName);
	}

	// schedules the job, fires it once and waits until ProxyJob has run it
	public static void runJob(String cron, String jobName) throws Exception {
		if (scheduler == null) {
			Properties props = new Properties();
			props.setProperty("org.quartz.scheduler.instanceName", "BatchTestScheduler");
			// A single worker thread, so fired jobs never overlap.
			props.setProperty("org.quartz.threadPool.threadCount", "1");
			props.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
			scheduler = new StdSchedulerFactory(props).getScheduler();
			scheduler.start();
		}
		// This must be the key under which BlueLineJobs.scheduleCronJob stores the job, or
		// triggerJob and the listener miss it.
		JobKey key = JobKey.jobKey("job_" + jobName, "group1");
		// a job fired before under this name goes first
		scheduler.deleteJob(key);
		CountDownLatch done = new CountDownLatch(1);
		// The listener is registered before the job fires, so a quick run cannot finish unheard.
		scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
			public String getName() {
				return "done";
			}

			public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
				done.countDown();
			}
		}, KeyMatcher.keyEquals(key));
		BlueLineJobs.scheduleCronJob(cron, jobName, scheduler);
		scheduler.triggerJob(key);
		// A run taking longer than five minutes fails the test.
		assertTrue("job " + jobName + " did not run", done.await(5, TimeUnit.MINUTES));
		// the listener hears of the run before the job store drops the fired trigger: wait for that too
		while (scheduler.getTriggersOfJob(key).size() > 1) {
			Thread.sleep(10);
		}
		// Removed so that it does not count runs of jobs fired later.
		scheduler.getListenerManager().removeJobListener("done");
	}

	// removes every row of every table
	public static void clearDatabase() {
		// Rows that point at a brick or calibration come before those tables; bricks go last.
		String[] entities = { "BricksValueDataObject", "BricksHistoryDataObject", "CalibrationValueDataObject", "BricksCalibrationDataObject", "CalibrationDataObject", "FTPServerBrickListDataObject", "BricksDataObject" };
		for (String entity : entities) {
			HibernateUtil.execute("delete from " + entity, new Object[0]);
		}
	}

	/**
	 * uniqueId is a fresh random key; values refer to it, not to the brickuniqueid given here.
	 */
	public static BricksDataObject brick(String brickuniqueid, String portid, String type, String pushpull, int status, String cron) {
		BricksDataObject brick = new BricksDataObject();
		brick.setUniqueId(new IDGenerator().getNewID());
		brick.setBrickuniqueid(brickuniqueid);
		brick.setBrickportid(portid);
		brick.setBricktype(type);
		brick.setPushpull(pushpull);
		brick.setStatus(status);
		brick.setCronschedule(cron);
		HibernateUtil.save(brick);
		return brick;
	}

	public static void value(BricksDataObject brick, String reading, Timestamp ts) {
		BricksValueDataObject value = new BricksValueDataObject();
		value.setUniqueId(new IDGenerator().getNewID());
		value.setBrickuniqueId(brick.getUniqueId());
		// Built from the string, so the scale stays as written ("2.5" keeps one decimal place).
		value.setReadingvalue(new BigDecimal(reading));
		value.setCreatedtimestamp(ts);
		HibernateUtil.save(value);
	}

	// now in the configured time zone, moved by some milliseconds
	public static Timestamp now(long offset) {
		Timestamp now = TimeStampProducer.createTimestampForTimeZone(PropertiesFileReader.getInstance().get3LetterTimeZoneCode());
		return new Timestamp(now.getTime() + offset);
	}

	// the folder of a setting, without files (its subfolders stay: docroot/js holds the templates)
	public static File emptyDir(String property) throws IOException {
		File dir = new File(PropertiesFileReader.getInstance().getProperty(property));
		// Creates the folder if missing, so batches can write into it.
		dir.mkdirs();
		for (File file : files(property)) {
			Files.delete(file.toPath());
		}
		return dir;
	}

	public static List<File> files(String property) {
		// Only files are listed; a missing or unreadable folder gives null, returned as an empty
		// list.
		File[] files = new File(PropertiesFileReader.getInstance().getProperty(property)).listFiles(File::isFile);
		return files == null ? Arrays.asList() : Arrays.asList(files);
	}

	public static String read(File file) throws IOException {
		// UTF-8 is named explicitly, so the platform charset does not matter.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
