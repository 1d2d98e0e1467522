/*
 * Tests two batch jobs through their files. HEARTBEAT must drop exactly one tab-separated command
 * into the to-brick trigger directory. CLEAN_FROMBRICKS_FILEDIR must delete only those plain files
 * in the from-brick directory that are older than one hour. Each test empties its directory first,
 * so only the job's own effect is counted.
 */
package com.jalmefen.sensors.batch.impl;

import static com.jalmefen.sensors.BatchTestSupport.emptyDir;
import static com.jalmefen.sensors.BatchTestSupport.files;
import static com.jalmefen.sensors.BatchTestSupport.read;
import static com.jalmefen.sensors.BatchTestSupport.runJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class HeartBeatAndCleanTest {

	@Test
	public void heartbeatWritesOneCommandFileForTheBaseStation() throws Exception {
		emptyDir("filetrigger.dir.tobrick");

		runJob("HEARTBEAT");

		List<File> written = files("filetrigger.dir.tobrick");
		assertEquals(1, written.size());
		// The fields are target, command, argument, uid and timestamp; the uid in field 3 must
		// also appear in the file name.
		String[] fields = read(written.get(0)).split("\t");
		assertEquals(Arrays.asList("BASESTATION", "heartbeat", "hb"), Arrays.asList(fields).subList(0, 3));
		assertTrue(written.get(0).getName(), written.get(0).getName().startsWith("HEARTBEAT_UID_" + fields[3] + "__"));
		// Timestamp.valueOf throws IllegalArgumentException unless field 4 is in yyyy-mm-dd
		// hh:mm:ss form; that throw is the assertion.
		Timestamp.valueOf(fields[4]);
	}

	@Test
	public void cleanDeletesOnlyTheFilesOlderThanOneHour() throws Exception {
		File dir = emptyDir("filetrigger.dir.frombrick");
		long now = System.currentTimeMillis();
		for (String name : new String[] { "old1.txt", "old2.txt", "young.txt", "justyoung.txt" }) {
			new File(dir, name).createNewFile();
		}
		new File(dir, "old1.txt").setLastModified(now - 3 * 3600000L);
		// Ages: 3 h and 61 min are over the hour; 59 min and the just-created young.txt are under
		// it.
		new File(dir, "old2.txt").setLastModified(now - 3660000L);
		new File(dir, "justyoung.txt").setLastModified(now - 3540000L);
		File sub = new File(dir, "sub");
		sub.mkdir();
		// A directory three hours old must survive, so the job removes only old files.
		sub.setLastModified(now - 3 * 3600000L);

		runJob("CLEAN_FROMBRICKS_FILEDIR");

		assertEquals("[justyoung.txt, sub, young.txt]", new TreeSet<String>(Arrays.asList(dir.list())).toString());
	}
}
