/*
 * Tests UPDATE_PULL_BRICKVALUES, which turns the active pull bricks on the job's cron into read
 * command files, or into HTTP calls to a CGI URL when simulate.pullbricks is true. setUp clears
 * the database and the simulation flag, so the first test writes command files. The second test
 * sets the flag and the URL, and answers the calls with an in-process HttpServer that records each
 * query string.
 */
package com.jalmefen.sensors.batch.impl;

import static com.jalmefen.sensors.BatchTestSupport.CONST_NEVER;
import static com.jalmefen.sensors.BatchTestSupport.brick;
import static com.jalmefen.sensors.BatchTestSupport.clearDatabase;
import static com.jalmefen.sensors.BatchTestSupport.emptyDir;
import static com.jalmefen.sensors.BatchTestSupport.files;
import static com.jalmefen.sensors.BatchTestSupport.now;
import static com.jalmefen.sensors.BatchTestSupport.read;
import static com.jalmefen.sensors.BatchTestSupport.runJob;
import static com.jalmefen.sensors.BatchTestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmefen.util.global.dto.BricksDataObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class UpdatePullBrickValuesTest {

	@Before
	public void setUp() {
		clearDatabase();
		System.clearProperty("simulate.pullbricks");
	}

	@Test
	public void writesOneReadCommandForEachActivePullBrickOnTheJobsCron() throws Exception {
		emptyDir("filetrigger.dir.tobrick");
		// Of these six, only the first three are active pull bricks on CONST_NEVER: the fourth has
		// another cron, the fifth has active 0 and the sixth is push.
		brick("0013a200400a4a0a_28040F0105000017", "OW", "AN", "pull", 1, CONST_NEVER);
		brick("BASESTATION_28-00000460d5b1", "OW", "AN", "pull", 1, CONST_NEVER);
		brick("0013a200400a4a0b_F1", "F1", "AD", "pull", 1, CONST_NEVER);
		brick("0013a200400a4a0c_28040F0105000018", "OW", "AN", "pull", 1, "0 0/10 * * * ?");
		brick("0013a200400a4a0d_28040F0105000019", "OW", "AN", "pull", 0, CONST_NEVER);
		brick("0013a200400a4a0e_28040F0105000020", "OW", "AN", "push", 1, CONST_NEVER);

		runJob(CONST_NEVER, "UPDATE_PULL_BRICKVALUES_" + CONST_NEVER);

		List<String> commands = new ArrayList<String>();
		for (File file : files("filetrigger.dir.tobrick")) {
			String[] fields = read(file).split("\t");
			assertEquals(5, fields.length);
			// Field 0 is the address, 1 the command, 2 the port, and 3 a correlation id that is
			// repeated in the file name.
			assertTrue(file.getName(), file.getName().startsWith("BATCH_PULL__" + fields[0] + "__CORR_" + fields[3] + "__"));
			commands.add(fields[0] + " " + fields[1] + " " + fields[2]);
		}
		Collections.sort(commands);
		// Example: "0013a200400a4a0a_28040F0105000017" splits at the underscore into address and
		// port; OW/AN gives readOW, F1/AD gives readADC, and the base station keeps its hyphenated
		// port.
		assertEquals("[0013a200400a4a0a readOW 28040F0105000017, 0013a200400a4a0b readADC F1, BASESTATION readOW 28-00000460d5b1]", commands.toString());
	}

	@Test
	public void simulationKicksTheCgiScriptWithTheBricksLastValueStdDevAndType() throws Exception {
		List<String> queries = Collections.synchronizedList(new ArrayList<String>());
		HttpServer cgi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cgi.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			// Replies in CGI form: "Parameter 1:" followed by the param1 value, which is the brick
			// id.
			byte[] answer = ("Parameter 1:" + exchange.getRequestURI().getQuery().split("&")[0].substring("param1=".length()) + "\n").getBytes();
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		cgi.start();
		try {
			System.setProperty("simulate.pullbricks", "true");
			// The job appends the brick id to this URL, followed by further params.
			System.setProperty("urlcallpullbricks", "http://127.0.0.1:" + cgi.getAddress().getPort() + "/?param1=");
			BricksDataObject brick = brick("0013a200400a4a0a_28040F0105000017", "OW", "AN", "pull", 1, "0 0/10 * * * ?");
			value(brick, "2", now(-3000L));
			value(brick, "4", now(-2000L));
			value(brick, "6", now(-1000L));

			runJob("UPDATE_PULL_BRICKVALUES_" + CONST_NEVER);

			assertEquals(1, queries.size());
			String[] params = queries.get(0).split("&");
			assertEquals("param1=0013a200400a4a0a_28040F0105000017", params[0]);
			// param2 is the newest reading, 6, taken 1 s ago.
			assertEquals(6.0D, Double.parseDouble(params[1].substring("param2=".length())), 0.0D);
			// For readings 2,4,6 the mean is 4, and sqrt((4+0+4)/3) = sqrt(8/3) is the population
			// standard deviation; a sample form would give 2.
			assertEquals(Math.sqrt(8.0D / 3.0D), Double.parseDouble(params[2].substring("param3=".length())), 1e-9);
			assertEquals("param4=AN", params[3]);

			// TestUpdatePullBricksValue kicks one brick id
			assertTrue(new UpdatePullBrickValues().isKickBrickPortIDViaCGISuccessful("10000000001AM1_47"));
			// The direct call sends only param1.
			assertEquals("param1=10000000001AM1_47", queries.get(1));
		} finally {
			cgi.stop(0);
		}
	}
}
