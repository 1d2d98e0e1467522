/*
 * Tests the PUBLISH_TO_FTP_SERVER batch job against an embedded SFTP server started inside each
 * test. Each test saves FTP server records, with their bricks, through HibernateUtil and runs the
 * job. It then compares the files the job leaves in the local upload directory with what arrived
 * under the server's virtual root, or reads what ProxyJob logged. startSftpServer must run before
 * the job, because it writes the host key into a known_hosts file under a user.home that it points
 * at the temp directory. That property stays set for the rest of the JVM.
 */
package com.jalmefen.sensors.batch.impl;

import static com.jalmefen.sensors.BatchTestSupport.brick;
import static com.jalmefen.sensors.BatchTestSupport.clearDatabase;
import static com.jalmefen.sensors.BatchTestSupport.emptyDir;
import static com.jalmefen.sensors.BatchTestSupport.now;
import static com.jalmefen.sensors.BatchTestSupport.read;
import static com.jalmefen.sensors.BatchTestSupport.runJob;
import static com.jalmefen.sensors.BatchTestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalmefen.sensors.internal.idgenerator.IDGenerator;
import com.jalmefen.sensors.servlets.batch.ProxyJob;
import com.jalmefen.util.global.dto.BricksDataObject;
import com.jalmefen.util.global.dto.FTPServerBrickListDataObject;
import com.tortario.serverside.hibernate.HibernateUtil;

import flexjson.JSONDeserializer;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.security.KeyPair;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Before;
import org.junit.Test;

public class FTPServerBatchImplTest {

	@Before
	public void setUp() {
		clearDatabase();
	}

	// an SFTP server on loopback (user sensor, password secret) whose key is in known_hosts of user.home
	private SshServer startSftpServer(File work) throws Exception {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the OS pick a free port; getPort() is read after start, and that number goes
		// both into known_hosts and into the saved server record.
		sshd.setPort(0);
		// The host key is generated into work/hostkey; loadKeys below reads the same key back for
		// known_hosts.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(work, "hostkey").toPath()));
		sshd.setPasswordAuthenticator((user, password, session) -> "sensor".equals(user) && "secret".equals(password));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Remote paths resolve under work/root, so a record path of "/upload" lands in
		// work/root/upload, which the caller creates before starting.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(new File(work, "root").toPath()));
		sshd.start();
		// the code connects with StrictHostKeyChecking=yes: the server's key goes into known_hosts of user.home
		KeyPair hostkey = sshd.getKeyPairProvider().loadKeys(null).iterator().next();
		new File(work, ".ssh").mkdir();
		// For a port other than 22, known_hosts needs the "[host]:port key" form; without a
		// matching entry, strict host key checking rejects the server.
		Files.write(new File(work, ".ssh/known_hosts").toPath(), ("[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(hostkey.getPublic()) + "\n").getBytes());
		// This is process-wide: user.home stays changed after the test ends.
		System.setProperty("user.home", work.getAbsolutePath());
		return sshd;
	}

	/**
	 * Saves a loopback server record for user sensor; passing a wrong password or an unused port
	 * lets a test make that server's upload fail. The bricks list decides whose files are sent to
	 * it.
	 */
	private FTPServerBrickListDataObject server(int port, String password, String path, BricksDataObject... bricks) {
		FTPServerBrickListDataObject server = new FTPServerBrickListDataObject();
		server.setUniqueId(new IDGenerator().getNewID());
		server.setServerip("127.0.0.1");
		server.setPort(port);
		server.setUser("sensor");
		server.setPassword(password);
		server.setPathtowriteto(path);
		server.setBricks(Arrays.asList(bricks));
		HibernateUtil.save(server);
		return server;
	}

	/**
	 * Attaches an appender to ProxyJob's logger and returns its buffer, so the job's RESULT
	 * summary and error lines can be read back; call it before runJob.
	 */
	private StringWriter logOfProxyJob() {
		StringWriter log = new StringWriter();
		Logger.getLogger(ProxyJob.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		return log;
	}

	@Test
	public void publishesTheFilesOfEachBrickToTheSftpServer() throws Exception {
		File work = Files.createTempDirectory("sftp").toFile();
		File remote = new File(work, "root/upload");
		remote.mkdirs();
		SshServer sshd = startSftpServer(work);
		try {
			BricksDataObject continuous = brick("BASESTATION_28-00000460d5b1", "OW", "AN", "pull", 1, null);
			// Ten readings, 1 to 10, one minute apart; the histogram and density checks below
			// depend on exactly these values.
			for (int i = 1; i <= 10; i++) {
				value(continuous, "" + i, now(-i * 60000L));
			}
			BricksDataObject digital = brick("0013a200400a4a0a_D1", "D1", "01", "push", 1, null);
			// Four readings alternating 1,0,1,0 ten minutes apart, so both VAL_0 and VAL_1 charts
			// exist.
			for (int i = 1; i <= 4; i++) {
				value(digital, "" + (i % 2), now(-i * 600000L));
			}
			server(sshd.getPort(), "secret", "/upload", continuous, digital);
			File upload = emptyDir("ftpuploadroot");
			File old = new File(upload, "old.json");
			old.createNewFile();
			// Three days old, so the job is expected to delete it from the upload directory
			// (asserted below).
			old.setLastModified(System.currentTimeMillis() - 3L * 24L * 3600000L);

			StringWriter log = logOfProxyJob();
			runJob("PUBLISH_TO_FTP_SERVER");
			// TOTAL 1 counts the single server record saved above.
			assertTrue(log.toString(), log.toString().contains("RESULT =TOTAL: 1\tSUCCESSFUL: 1\tFAILED: 0"));

			String u = continuous.getUniqueId();
			List<String> six = Arrays.asList("data_histogram_" + u + ".json", "data_probdensity_" + u + ".json", "custom_brickvalue_histo_" + u + ".js",
				"custom_brickvalue_probabilitydensity_" + u + ".js", "data_brickvalues_" + u + ".json", "custom_brickvalue_ftp_" + u + ".js");
			// The job also leaves a copy folder named with the brick id plus "__"; exactly one
			// such folder must exist and hold the same six files.
			File[] folders = upload.listFiles(f -> f.isDirectory() && f.getName().startsWith(u + "__"));
			assertEquals(1, folders.length);
			for (String name : six) {
				assertEquals(name, read(new File(upload, name)), read(new File(remote, name)));
				assertEquals(name, read(new File(upload, name)), read(new File(folders[0], name)));
			}
			assertTrue(new File(remote, "data_brickvalues_" + digital.getUniqueId() + ".json").isFile());
			// the time-weighted charts of the 01 brick, one a reading value
			for (String val : new String[] { "VAL_0", "VAL_1" }) {
				String name = "custom_brickvalue_timeweight_" + new IDGenerator().comformIDToJS(digital.getUniqueId() + val) + ".js";
				assertEquals(name, read(new File(upload, name)), read(new File(remote, name)));
			}
			assertFalse(old.exists());

			List<Map<String, Object>> histogram = new JSONDeserializer<List<Map<String, Object>>>().deserialize(read(new File(remote, "data_histogram_" + u + ".json")));
			int count = 0;
			for (Object bin : (List<?>) histogram.get(0).get("data")) {
				// Summing each bin's count must give 10, so no reading is dropped or counted
				// twice.
				count += ((Number) ((List<?>) bin).get(1)).intValue();
			}
			assertEquals(10, count);
			String density = read(new File(remote, "custom_brickvalue_probabilitydensity_" + u + ".js"));
			// avg 5.50 is (1+2+...+10)/10 = 55/10.
			assertTrue(density, density.contains("avg: 5.50, stddev: 2.9, maxdensity: 0.13, binsize: 2.25"));
		} finally {
			sshd.stop();
		}
	}

	@Test
	public void aFileThatFailedToUploadIsUploadedToThatServerOnTheNextRun() throws Exception {
		File work = Files.createTempDirectory("sftp").toFile();
		// One remote root per server record, so each server's uploads can be told apart.
		new File(work, "root/a").mkdirs();
		new File(work, "root/b").mkdirs();
		SshServer sshd = startSftpServer(work);
		try {
			// more than the 1000 values a time-weighted chart is built of
			BricksDataObject lamp = brick("0013a200400a4a0b_D2", "D2", "01", "push", 1, null);
			long start = now(0L).getTime();
			for (int i = 1; i <= 1001; i++) {
				value(lamp, "1", new Timestamp(start - i * 60000L));
			}
			server(sshd.getPort(), "secret", "/a", lamp);
			// Same brick and same SFTP server, but the wrong password makes this record's upload
			// fail on the first run.
			FTPServerBrickListDataObject refusing = server(sshd.getPort(), "wrong", "/b", lamp);
			String u = lamp.getUniqueId();
			List<String> three = Arrays.asList("data_brickvalues_" + u + ".json", "custom_brickvalue_ftp_" + u + ".js",
				"custom_brickvalue_timeweight_" + new IDGenerator().comformIDToJS(u + "VAL_1") + ".js");

			runJob("PUBLISH_TO_FTP_SERVER");
			// After the first run, the brick's three files reached /a and nothing reached /b.
			assertEquals(3, new File(work, "root/a").list().length);
			assertEquals(0, new File(work, "root/b").list().length);

			// Once the password is corrected and saved, the next run must deliver to /b the files
			// that failed before, with the same content as in /a.
			refusing.setPassword("secret");
			HibernateUtil.save(refusing);
			runJob("PUBLISH_TO_FTP_SERVER");
			for (String name : three) {
				assertEquals(name, read(new File(work, "root/a/" + name)), read(new File(work, "root/b/" + name)));
			}
			String timeweight = read(new File(work, "root/b/" + three.get(2)));
			// The 1001 readings, all "1", give totalcount 1000 and ratio 1.0000: only 1000 are
			// counted, and each one falls in the VAL_1 category.
			assertTrue(timeweight, timeweight.contains("totalcount: 1000, categorycount: 1000, ratio: 1.0000"));
		} finally {
			sshd.stop();
		}
	}

	@Test
	public void aMissingTemplateEndsThePublishNamingTheTemplate() throws Exception {
		BricksDataObject continuous = brick("BASESTATION_28-00000460d5b1", "OW", "AN", "pull", 1, null);
		value(continuous, "1", now(-60000L));
		value(continuous, "2", now(-120000L));
		// Port 1 on loopback; only the missing-template log line is asserted, not any upload.
		server(1, "secret", "/upload", continuous);
		// An empty docroot holds no templates, so reading custom_brickvalue_histo_template.js
		// fails.
		System.setProperty("docroot", Files.createTempDirectory("docroot").toString());
		try {
			StringWriter log = logOfProxyJob();
			runJob("PUBLISH_TO_FTP_SERVER");
			assertTrue(log.toString(), log.toString().contains("custom_brickvalue_histo_template.js] CAN NOT BE READ"));
		} finally {
			// Cleared so the empty docroot does not carry over into later tests.
			System.clearProperty("docroot");
		}
	}
}
