/*
 * Integration tests of the Windows event log source. They start a hosted runner from the example
 * settings and check several behaviours. A provider that cannot reach its host must report a
 * failed status over the recorded console RPC and queue a reconnect. Canned WMI event texts fed
 * through a monitor must come out as posted lines, filtered by event type. A spaced log list must
 * build the expected WQL, and a failed status write must be retried with the same entries.
 * Services and event() stand in for WMI: the monitor takes its events from Services' queue, and
 * event() builds their text.
 */
package com.ixnotor.semsources.sources.windowseventlog;

import static org.junit.Assert.*;

import com.ixnotor.core.shared.jsonrpc.RPC;
import com.ixnotor.semsources.sources.base.status.ProviderSystemStatus;
import com.ixnotor.semsources.sources.base.status.StatusOwnerType;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiEventSource;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiResultSet;
import com.ixnotor.semsources.sources.windowsbase.wmi.IWmiServices;
import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiCimInstance;
import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiRegexParser;
import com.ixnotor.semsources.sources.windowseventlog.status.IStatusPersistAction;
import com.ixnotor.semsources.sources.windowseventlog.status.ProviderSystemStatusLineItem;
import com.ixnotor.semsources.sources.windowseventlog.status.WindowsEventLogProviderSystemStatus;
import host.Runner;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class WindowsEventLogTest {
	/**
	 * The path is relative to the working directory, so the test must run from its module folder.
	 * The persist interval is set after load, so it wins over any value in the example file.
	 */
	static Properties example() throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("../examples/windowseventlog.properties")) {
			p.load(in);
		}
		p.setProperty("host.status.persistMs", "200");
		return p;
	}

	/** WMI services that hand out the event texts given, as GetObjectText returns them. */
	static class Services implements IWmiServices {
		/**
		 * Every WQL passed to execEventQuery, in call order; the tests read index 0 for the first
		 * monitor and index 1 for the second.
		 */
		final List<String> queries = new ArrayList<>();
		/**
		 * nextEvent blocks on take until a test adds a text, so the monitor's reading thread waits
		 * here instead of seeing an empty result.
		 */
		final BlockingQueue<String> texts = new LinkedBlockingQueue<>();
		public String getHostname() { return "127.0.0.1"; }
		/**
		 * Object queries are not served; any call fails the test with this exception.
		 */
		public IWmiResultSet execObjectQuery(String q) { throw new UnsupportedOperationException(); }
		public IWmiEventSource execEventQuery(String q) {
			queries.add(q);
			return new IWmiEventSource() {
				public String getEventWqlQuery() { return q; }
				public WmiCimInstance nextEvent() {
					try {
						return WmiRegexParser.parseEvent(texts.take());
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new IllegalStateException(e);
					}
				}
			};
		}
	}

	/**
	 * All fields are fixed except EventType and User. The Message carries escaped newlines, a tab
	 * and a doubled backslash, so the expected text "Logon failed.Subject:x \ y" shows that the
	 * newlines and tab are dropped and the backslash pair becomes one. A User of CORP\\alice in
	 * the text is expected back as User=alice and Domain=CORP, while SYSTEM gives an empty Domain.
	 */
	static String event(int type, String user) {
		return "instance of __InstanceCreationEvent\n{\n\tTargetInstance = \ninstance of Win32_NTLogEvent\n{\n\tCategory = 12544;\n"
				+ "\tCategoryString = \"Logon\";\n\tComputerName = \"DC1\";\n\tEventCode = 4625;\n\tEventIdentifier = 4625;\n"
				+ "\tEventType = " + type + ";\n\tInsertionStrings = {\"S-1-0-0\", \"-\"};\n\tLogfile = \"Security\";\n"
				+ "\tMessage = \"Logon failed.\\n\\nSubject:\\tx \\\\ y\";\n\tRecordNumber = 1001;\n\tSourceName = \"Auditing\";\n"
				+ "\tTimeGenerated = \"20261217054000.000000-000\";\n\tTimeWritten = \"20261217054001.000000-000\";\n"
				+ "\tType = \"Audit Failure\";\n\tUser = \"" + user + "\";\n};\n\tTIME_CREATED = \"134\";\n};\n";
	}

	@Test
	public void providerWithoutHostFailsReportsStatusAndQueuesReconnect() throws Exception {
		// Tail of the status RPC call the test waits for: the three status items reported while
		// the provider cannot collect events.
		String failed = ", 71, [INFO Authentication Status: Auth Pending, WARN Event Collection Status: Not collecting events, INFO Connection Status: Connecting]]";
		try (Runner.Hosted h = Runner.start(example())) {
			WindowsEventLogProvider provider = (WindowsEventLogProvider) h.providers().get(0);
			// The restart queue's retry timeout is expected to be 5000 × 1 000 000 = 5 000 000
			// 000.
			assertEquals(5000L * 1000000L, ((WindowsEventLogSource) h.source).restartQueue.getRetryTimeout());
			// Polls the recorded RPC calls every 100 ms for up to 15 s, because the status is
			// written from another thread.
			long end = System.currentTimeMillis() + 15000;
			while (RPC.getInstance().getCalls().stream().noneMatch(c -> c.endsWith(failed)) && System.currentTimeMillis() < end)
				Thread.sleep(100);
			// The message lists all recorded calls, so a failure shows what was sent instead.
			assertTrue(RPC.getInstance().getCalls().toString(), RPC.getInstance().getCalls().stream().anyMatch(c -> c.endsWith(failed)));
			// After the failed attempt there must be no open connection and exactly one pending
			// reconnect.
			assertEquals(0, provider.getCurrentNumberOfConnections());
			assertEquals(1, provider.getReconnectQueueSize());
			h.close();
			// The provider is a thread; closing the host must make it end within 5 s.
			provider.join(5000);
			assertFalse(provider.isAlive());
		}
	}

	@Test
	public void eventTextThroughMonitorAndFilterIsPosted() throws Exception {
		try (Runner.Hosted h = Runner.start(example())) {
			WindowsEventLogProvider provider = (WindowsEventLogProvider) h.providers().get(0);
			// The provider fills its log list asynchronously, so the test waits until it is
			// non-empty before building a monitor from it.
			while (provider.getEventLogsMoniotred().isEmpty())
				Thread.sleep(20);
			Services services = new Services();
			WindowsEventLogMonitor monitor = WindowsEventLogMonitor.createFromLogList(services, false, new LogHandler("127.0.0.1", provider), provider.getEventLogsMoniotred());
			// The example's list names System and Security, and each log becomes one OR term of
			// the query.
			assertEquals("SELECT * FROM __InstanceCreationEvent  WHERE TargetInstance ISA 'Win32_NTLogEvent' AND "
					+ "(TargetInstance.Logfile='System' OR TargetInstance.Logfile='Security')", services.queries.get(0));
			monitor.start();
			services.texts.add(event(3, "CORP\\\\bob")); // information: filtered out (Error and Warn chosen)
			services.texts.add(event(2, "CORP\\\\alice"));
			services.texts.add(event(1, "SYSTEM"));
			// Template for the expected payload: User and Domain are %s and EventType is %d,
			// filled per event below.
			String fields = "AgentLogFile=Security\tSource=Auditing\tComputer=DC1\tUser=%s\tDomain=%s\tEventID=4625\tEventIDCode=4625\t"
					+ "EventType=%d\tEventCategory=Logon\tRecordNumber=1001\tTimeGenerated=20261217054000.000000-000\t"
					+ "TimeWritten=20261217054001.000000-000\tMessage=Logon failed.Subject:x \\ y";
			// Regex for the part before the payload: the source address, the source name, any
			// non-tab field, then the syslog header with a time in the form "Mar 15 10:00:00".
			String prefix = "127\\.0\\.0\\.1\tWindowsEventLog\t[^\t]+\t<13>\\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d 127\\.0\\.0\\.1 AgentDevice=WindowsLog\t";
			String line = h.nextEvent(5000);
			// Pattern.quote keeps the dots and the backslash in the payload literal. The alice
			// event must come first because bob's was dropped and queue order is kept.
			assertTrue(line, line.matches(prefix + java.util.regex.Pattern.quote(String.format(fields, "alice", "CORP", 2))));
			line = h.nextEvent(5000);
			assertTrue(line, line.matches(prefix + java.util.regex.Pattern.quote(String.format(fields, "SYSTEM", "", 1))));
			// No third line may arrive within 300 ms.
			assertNull(h.nextEvent(300));
			// The one dropped event is bob's type-3 event.
			assertEquals(1, provider.getDroppedEventsDueToClientSideFiltering());
			h.close();
			monitor.stop();
			// An empty log list still yields a query: the check below expects only the Security
			// term.
			WindowsEventLogMonitor.createFromLogList(services, false, new LogHandler("x", provider), "");
			assertTrue(services.queries.get(1).endsWith("AND (TargetInstance.Logfile='Security')"));
		}
	}

	@Test
	public void logListWithSpacesAfterCommasNamesEveryLog() {
		Services services = new Services();
		// A null provider is passed, so building the query must not need one. Spaces after commas
		// must not appear in the log names.
		WindowsEventLogMonitor.createFromLogList(services, false, new LogHandler("x", null), "System, Security, Application");
		assertTrue(services.queries.get(0), services.queries.get(0).endsWith("(TargetInstance.Logfile='System' OR "
				+ "TargetInstance.Logfile='Security' OR TargetInstance.Logfile='Application')"));
	}

	@Test
	public void failedStatusWriteIsRetriedOnNextPersist() {
		List<String> written = new ArrayList<>();
		WindowsEventLogProviderSystemStatus status = new WindowsEventLogProviderSystemStatus();
		// Maps host dc1 to device id 71, the id the status is written under.
		status.setHostnameToDeviceIdMapping(Map.of("dc1", 71L));
		status.setStatusPersistAction(new IStatusPersistAction() {
			public long persistProtocolSystemStatus(StatusOwnerType owner, long id, ProviderSystemStatus st) throws Exception {
				written.add(st.getEntries().toString());
				// Only the first write fails, which imitates a lost connection.
				if (written.size() == 1)
					throw new Exception("connection lost");
				return 1;
			}
			public void initialize() { }
			public void shutdown() { }
		});
		status.updateStatusItem("dc1", ProviderSystemStatusLineItem.CONNECTION_STATUS, StatusType.INFO, "Connected");
		// The failed write reports false, and the next persist must retry and report true.
		assertFalse(status.persistStatus(null));
		assertTrue(status.persistStatus(null));
		assertEquals(2, written.size());
		// Both writes carry the same entries, so the status that failed to persist was kept and
		// sent again unchanged.
		assertEquals(written.get(0), written.get(1));
	}
}
