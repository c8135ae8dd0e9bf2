/*
 * Runs the source against a local RelevanceServer that answers queries from a text file of rows
 * and checks the credentials it was given. Each test writes the rows file and gives the provider a
 * new SensorProtocolConfigId taken from nanoTime. It removes the state file named after that id
 * when done. The first test checks the LEEF events for a new action and for changed logins, the id
 * filter in later action queries, and resuming from the state file. The second checks that refused
 * credentials give a WARN status and no second poll.
 */
package com.ixnotor.semsources.sources.temsoap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixnotor.semsources.sources.base.status.StatusType;
import host.Runner;
import host.soap.RelevanceServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class TEMSOAPSourceTest {
	/**
	 * The prefix is the source name, the protocol name of a new TEMSOAPSource, the address, and
	 * the start of the LEEF header.
	 */
	private static final String PREFIX = "temsoap\t" + new TEMSOAPSource().getProtocolName() + "\t127.0.0.1\tLEEF:1.0|";
	private static final String FORMAT = "\tdevTimeFormat=dd MMM yyyy HH:mm:ss Z";

	private static Properties settings(RelevanceServer server, String id) {
		Properties p = new Properties();
		p.setProperty("source.class", TEMSOAPSource.class.getName());
		p.setProperty("source.name", "temsoap");
		p.setProperty("provider.1.DatabaseId", "1");
		p.setProperty("provider.1.SensorProtocolConfigId", id);
		p.setProperty("provider.1.address", "127.0.0.1");
		p.setProperty("provider.1.soapPort", String.valueOf(server.getPort()));
		p.setProperty("provider.1.username", "api");
		p.setProperty("provider.1.password", "secret");
		p.setProperty("provider.1.waitTime", "500");
		return p;
	}

	/** The event line, past the LEEF vendor, product and version fields. */
	private static void assertEvent(String expected, String line) {
		assertTrue(line, line.startsWith(PREFIX));
		// Splitting on '|' with a limit of 5 leaves the event id and attributes in field 4, with
		// any later pipes kept. For example, "Patch|usrName=admin..." is field 4.
		assertEquals(expected, line.split("\\|", 5)[4]);
	}

	private static void rows(File file, String loginTime) throws Exception {
		// The action row carries id 120, which later queries filter on. The login time is a
		// parameter so a test can change only the user row.
		Files.write(file.toPath(), ("bes actions|120, Mon, 07 May 2012 14:17:29 -0700, admin, 10.0.0.5, Patch, Fix X\n"
				+ "bes users|admin, Mon, " + loginTime + "\n").getBytes());
	}

	@Test
	public void newActionsAndChangedLoginsComeOutOnceAndTheStateIsKept() throws Exception {
		File file = File.createTempFile("rows", ".txt");
		String id = String.valueOf(System.nanoTime());
		rows(file, "07 May 2012 14:00:00 -0700");
		try (RelevanceServer server = new RelevanceServer(0, file, "api", "secret")) {
			try (Runner.Hosted hosted = Runner.start(settings(server, id))) {
				assertEvent("Patch|usrName=admin\tdevTime=07 May 2012 14:17:29 -0700" + FORMAT + "\tdst=10.0.0.5\tmsg=Fix X",
						hosted.nextEvent(10000));
				assertEvent("User Login|usrName=admin\tdevTime=07 May 2012 14:00:00 -0700" + FORMAT, hosted.nextEvent(5000));
				// The next polls ask for actions above 120 only; the unchanged login is not posted again.
				assertNull(hosted.nextEvent(2000));
				// Each poll makes two queries, so the second-to-last one belongs to the latest
				// poll. It must ask only for ids above 120.
				assertTrue(server.queries.get(server.queries.size() - 2).endsWith("(id of it >120)"));
				// Only the login time changes, so the next event must be one User Login and no
				// action.
				rows(file, "08 May 2012 09:00:00 -0700");
				assertEvent("User Login|usrName=admin\tdevTime=08 May 2012 09:00:00 -0700" + FORMAT, hosted.nextEvent(5000));
			}
			// A new start resumes from the state file.
			int before = server.queries.size();
			try (Runner.Hosted hosted = Runner.start(settings(server, id))) {
				// Nothing is posted again after the restart, because the saved state already
				// covers action 120 and the latest login.
				assertNull(hosted.nextEvent(1500));
				assertTrue(server.queries.get(before).endsWith("(id of it >120)"));
			}
		} finally {
			// Runs even when an assertion fails, so the state file and rows file never outlive the
			// test.
			new File("/store/ec/temsoap/" + id).delete();
			file.delete();
		}
	}

	@Test
	public void aFailedCallGivesAWarningAndALongerWait() throws Exception {
		File file = File.createTempFile("rows", ".txt");
		String id = String.valueOf(System.nanoTime());
		rows(file, "07 May 2012 14:00:00 -0700");
		// The server expects the password "other" while the provider sends "secret", so every call
		// is refused.
		try (RelevanceServer server = new RelevanceServer(0, file, "api", "other");
				Runner.Hosted hosted = Runner.start(settings(server, id))) {
			assertNull(hosted.nextEvent(3000));
			// The first status entry of the single provider must be a warning.
			assertEquals(StatusType.WARN, hosted.providers().get(0).getSystemStatus().getEntries().get(0).getSeverity());
			// Both queries of the first poll failed; no poll follows within several wait times.
			assertEquals(2, server.queries.size());
		} finally {
			new File("/store/ec/temsoap/" + id).delete();
			file.delete();
		}
	}
}
