package com.ixnotor.semsources.sources.vmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixnotor.semsources.sources.base.status.IStatusEntry;
import host.Runner;
import host.vim.ManagerStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class EMCVmWareProtocolTest {
	/** The code asks https://<ESXIP>/sdk: the stand-in takes port 443 on a loopback address of its own. */
	private static final String IP = "127.0.0.41";
	private static final File STATE = new File("/store/ec/vmware/127_0_0_41.properties");
	/**
	 * Each posted line starts with the address, the source name and the address again, and the
	 * event time in milliseconds comes next.
	 */
	private static final String PREFIX = IP + "\tEMCVmWareProtocol\t" + IP + "\t";

	static Properties settings(String ip, String password) {
		Properties p = new Properties();
		p.setProperty("source.class", EMCVmWareProtocol.class.getName());
		p.setProperty("provider.1.DatabaseId", "1");
		p.setProperty("provider.1.address", ip);
		p.setProperty("provider.1.ESXIP", ip);
		p.setProperty("provider.1.USERNAME", "root");
		p.setProperty("provider.1.PASSWORD", password);
		return p;
	}

	private static String event(String type, long created, String fields) {
		// Builds one tab-separated line: the type, then createdTime as ISO-8601 UTC, userName and
		// the message. Extra pairs such as ipAddress can ride inside fields after a tab.
		return type + "\tcreatedTime=" + Instant.ofEpochMilli(created) + "\tuserName=root\tfullFormattedMessage=" + fields + "\n";
	}

	private static List<String> statuses(Runner.Hosted hosted) throws Exception {
		List<String> all = new ArrayList<String>();
		// Joins severity and text so entries compare directly with strings such as "INFO Running".
		for (IStatusEntry e : hosted.providers().get(0).getSystemStatus().getEntries())
			all.add(e.getSeverity() + " " + e.getStatusText());
		return all;
	}

	@Test
	public void eventsComeOutAsLeefAndARestartAsksOnlyForLaterOnes() throws Exception {
		File events = File.createTempFile("events", ".txt");
		STATE.getParentFile().mkdirs();
		// With lastReadTime=0 the first run asks for every event in the file.
		Files.write(STATE.toPath(), "lastReadTime=0\n".getBytes());
		Files.write(events.toPath(), (event("UserLoginSessionEvent", 1336400249000L, "User root logged in\tipAddress=10.0.0.5")
				+ event("VmPoweredOnEvent", 1336400282120L, "vm1 is powered on")
				+ event("UserLogoutSessionEvent", 1336401000000L, "User root logged out\tipAddress=127.0.0.1")).getBytes());
		try (ManagerStandIn manager = new ManagerStandIn(IP, 443, events, "root", "secret")) {
			try (Runner.Hosted hosted = Runner.start(settings(IP, "secret"))) {
				String leef = " " + IP + " LEEF:1.0|EMC|VMWare|1|";
				// A login maps userName to usrName, and maps ipAddress to both src and identSrc.
				// devTime repeats the creation time in milliseconds, and the message ends the line
				// as msg.
				assertEquals(PREFIX + "1336400249000" + leef + "UserLoginSessionEvent|usrName=root\tsrc=10.0.0.5\tidentSrc=10.0.0.5"
						+ "\tdevTime=1336400249000\tmsg=User root logged in", hosted.nextEvent(10000));
				// An event with no ipAddress gets neither src nor identSrc.
				assertEquals(PREFIX + "1336400282120" + leef + "VmPoweredOnEvent|usrName=root\tdevTime=1336400282120\tmsg=vm1 is powered on",
						hosted.nextEvent(5000));
				// The manager's own address in an event is replaced by the configured one.
				assertEquals(PREFIX + "1336401000000" + leef + "UserLogoutSessionEvent|usrName=root\tsrc=" + IP
						+ "\tdevTime=1336401000000\tmsg=User root logged out", hosted.nextEvent(5000));
				// The provider reports it is running once the poll that posted them is done.
				for (int i = 0; i < 50 && !statuses(hosted).equals(Arrays.asList("INFO Running")); i++)
					Thread.sleep(100);
				// The loop above polls for up to 5 s, and this assert fails if the status never
				// settled to exactly one "INFO Running" entry.
				assertEquals(Arrays.asList("INFO Running"), statuses(hosted));
			}
			Properties state = new Properties();
			try (FileInputStream in = new FileInputStream(STATE)) {
				state.load(in);
			}
			// This is the value the first run saved, read after that run closed.
			long lastRead = Long.parseLong(state.getProperty("lastReadTime"));
			// One event is created exactly at lastReadTime and one a millisecond later. Only the
			// later one is expected, so the bound is exclusive.
			Files.write(events.toPath(), (event("AlarmEvent", lastRead, "at the last read") + event("AlarmEvent", lastRead + 1, "after it"))
					.getBytes(), StandardOpenOption.APPEND);
			try (Runner.Hosted hosted = Runner.start(settings(IP, "secret"))) {
				assertEquals(PREFIX + (lastRead + 1) + " " + IP + " LEEF:1.0|EMC|VMWare|1|AlarmEvent|usrName=root\tdevTime=" + (lastRead + 1)
						+ "\tmsg=after it", hosted.nextEvent(10000));
				// Nothing else is posted, so the first run's events are not sent again after the
				// restart.
				assertNull(hosted.nextEvent(1000));
			}
		} finally {
			events.delete();
			STATE.delete();
		}
	}

	@Test
	public void eventsOfAFailedReadComeAfterARestart() throws Exception {
		File events = File.createTempFile("events", ".txt");
		STATE.getParentFile().mkdirs();
		Files.write(STATE.toPath(), "lastReadTime=0\n".getBytes());
		try (ManagerStandIn manager = new ManagerStandIn(IP, 443, events, "root", "secret")) {
			long created;
			try (Runner.Hosted hosted = Runner.start(settings(IP, "secret"))) {
				Thread.sleep(2000);
				// Sessions are dropped before the event is written, so the first run's next read
				// fails.
				manager.dropSessions();
				created = System.currentTimeMillis();
				Files.write(events.toPath(), event("AlarmEvent", created, "while the session was lost").getBytes());
				Thread.sleep(1000);
			}
			// The event must appear on restart, which means the failed read did not move the saved
			// lastReadTime past its creation time.
			try (Runner.Hosted hosted = Runner.start(settings(IP, "secret"))) {
				assertEquals(PREFIX + created + " " + IP + " LEEF:1.0|EMC|VMWare|1|AlarmEvent|usrName=root\tdevTime=" + created
						+ "\tmsg=while the session was lost", hosted.nextEvent(10000));
			}
		} finally {
			events.delete();
			STATE.delete();
		}
	}

	@Test
	public void badCredentialsALostSessionOrNoManagerAreReported() throws Exception {
		File events = File.createTempFile("events", ".txt");
		try (ManagerStandIn manager = new ManagerStandIn(IP, 443, events, "root", "secret")) {
			// A wrong password is expected to give an ERROR status during initialization.
			try (Runner.Hosted hosted = Runner.start(settings(IP, "wrong"))) {
				Thread.sleep(2000);
				assertTrue(statuses(hosted).contains("ERROR Invalid Credentials when initializing EMCVmWareProtocol"));
			}
			try (Runner.Hosted hosted = Runner.start(settings(IP, "secret"))) {
				Thread.sleep(2000);
				manager.dropSessions();
				Thread.sleep(1000);
				// A lost session shows up as an INFO entry, not an ERROR.
				assertTrue(statuses(hosted).contains("INFO Exceptions detected getting events"));
			}
		} finally {
			events.delete();
			STATE.delete();
		}
		try (Runner.Hosted hosted = Runner.start(settings("127.0.0.42", "secret"))) {
			Thread.sleep(2000);
			assertTrue(statuses(hosted).contains("ERROR Invalid IP when initializing EMCVmWareProtocol"));
		} finally {
			new File("/store/ec/vmware/127_0_0_42.properties").delete();
		}
	}
}
