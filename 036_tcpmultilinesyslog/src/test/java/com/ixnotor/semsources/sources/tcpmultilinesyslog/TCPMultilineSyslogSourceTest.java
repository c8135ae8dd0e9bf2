/*
 * Starts one hosted source with five TCP multiline providers on free ports, once for the whole
 * class, and all providers share an in-memory H2 database that holds one sensordevice row.
 * Providers 1 to 4 differ in their start regex, end regex and formatter. Provider 5 copies
 * provider 1 so that the config-change test can restart it without touching the others. Each test
 * writes raw text to one provider's port and reads the payloads back through the shared Hosted.
 * Because the host is shared, a test must consume every event it causes, and noMore checks that
 * none is left.
 */
package com.ixnotor.semsources.sources.tcpmultilinesyslog;

import static org.junit.Assert.*;

import com.ixnotor.semsources.sources.base.ISourceConfigChange.ProviderChangeType;
import com.ixnotor.semsources.sources.base.ISourceEventSink.ProviderStatus;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;
import host.Runner;
import host.Runner.Hosted;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Providers for each split mode and formatter, and one for config changes, under one source. */
public class TCPMultilineSyslogSourceTest {
  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes, so the
   * source later finds the table through host.db.url.
   */
  static final String DB = "jdbc:h2:mem:tcpml;DB_CLOSE_DELAY=-1";
  static Hosted h;
  static int both, start, end, win, changing;

  @BeforeClass public static void up() throws Exception {
    try (Connection c = DriverManager.getConnection(DB)) {
      // The single row describes an enabled, deployed device. The config-change test deletes it to
      // make the device inactive.
      c.createStatement().execute("CREATE TABLE sensordevice(id INT, eccomponentid INT, deviceenabled BOOLEAN, deployed BOOLEAN, spconfig BIGINT);"
          + "INSERT INTO sensordevice VALUES(1, 5, true, true, 5)");
    }
    // Each port comes from binding port 0 and releasing it, so the providers listen on ports the
    // system just reported as free.
    both = free(); start = free(); end = free(); win = free(); changing = free();
    Properties p = new Properties();
    p.setProperty("source.class", TCPMultilineSyslogSource.class.getName());
    p.setProperty("source.name", "tcpml");
    p.setProperty("host.db.url", DB);
    // An empty regex turns that side off. A null formatter leaves eventFormatter unset for that
    // provider.
    provider(p, 1, both, "BEGIN", "END", "No Formatting");
    provider(p, 2, start, "<\\d+>", "", null);
    provider(p, 3, end, "", "END", null);
    provider(p, 4, win, "\\d\\d/\\d\\d/\\d{4} ", "", "Windows Multiline");
    provider(p, 5, changing, "BEGIN", "END", "No Formatting");
    h = Runner.start(p);
    // Setup waits up to 5 s per provider (50 tries of 100 ms) for RUNNING, and goes on even if a
    // provider has not reached it.
    running();
  }

  static void running() throws Exception {
    for (SourceProvider sp : h.providers())
      for (int i = 0; i < 50 && sp.getStatus() != ProviderStatus.RUNNING; i++) Thread.sleep(100);
  }

  static void provider(Properties p, int n, int port, String startRegex, String endRegex, String formatter) {
    // Every setting goes under provider.n., and DatabaseId is set to n, which provider(String)
    // matches later.
    String k = "provider." + n + ".";
    p.setProperty(k + "DatabaseId", "" + n);
    p.setProperty(k + "tcpMultilinePort", "" + port);
    p.setProperty(k + "startRegex", startRegex);
    p.setProperty(k + "endRegex", endRegex);
    if (formatter != null) p.setProperty(k + "eventFormatter", formatter);
    p.setProperty(k + "maxPayloadSize", "10240");
    p.setProperty(k + "maxConnections", "50");
    p.setProperty(k + "socketIdleTimeout", "900");
  }

  @AfterClass public static void down() throws Exception { h.close(); }

  static int free() throws Exception { try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); } }

  /** Sends each part as its own write on one connection. */
  static void send(int port, String... parts) throws Exception {
    try (Socket s = new Socket("127.0.0.1", port)) {
      OutputStream o = s.getOutputStream();
      // The 300 ms pause after each flushed part lets each part arrive as its own read, so a test
      // can split one event across two reads.
      for (String part : parts) { o.write(part.getBytes("UTF-8")); o.flush(); Thread.sleep(300); }
    }
  }

  static String next() throws Exception {
    String line = h.nextEvent(5000);
    assertNotNull("no event", line);
    // The limit of 4 keeps the fourth tab field whole, including the line breaks and tabs inside
    // multiline payloads.
    return line.split("\t", 4)[3];
  }

  /**
   * Passes only if no event arrives within 700 ms.
   */
  static void noMore() throws Exception { assertNull(h.nextEvent(700)); }

  @Test public void startAndEndPostEachEventAndKeepTheOpenOneForTheNextRead() throws Exception {
    // "xx" and "yy" fall outside any BEGIN..END pair and are dropped. "BEGIN 2" is still open when
    // the first read ends, and " END" from the second read closes it.
    send(both, "xxBEGIN 1 ENDyyBEGIN 2", " END\n");
    assertEquals("BEGIN 1 END", next());
    assertEquals("BEGIN 2 END", next());
    noMore();
  }

  @Test public void startOnlyRunsFromOneStartToTheNext() throws Exception {
    // The event runs from one "<13>" up to the next and is posted without its trailing line break.
    // The last "<13>c" has no start after it, so it stays pending and noMore holds.
    send(start, "<13>a\nb\n<13>c\n");
    assertEquals("<13>a\nb", next());
    noMore();
  }

  @Test public void endOnlyPostsEveryEventBetweenTwoEnds() throws Exception {
    // The text before the first END is never posted. The text after each END, such as "\nE2END",
    // is posted without its leading line break.
    send(end, "E1END\nE2END\nE3END\nE4END\n");
    assertEquals("E2END", next());
    assertEquals("E3END", next());
    assertEquals("E4END", next());
    noMore();
  }

  @Test public void endOnlyKeepsTheFirstCharacterOfEventsWithoutALineBreak() throws Exception {
    // With no line break between events, the text after "E1END" is "E2END", and its first
    // character 'E' must survive.
    send(end, "E1ENDE2ENDE3END");
    assertEquals("E2END", next());
    assertEquals("E3END", next());
    noMore();
  }

  @Test public void windowsFormatterRewritesMatchingEventsAndDropsOthers() throws Exception {
    // The first record starts with a date and carries key=value lines. The second starts with a
    // date but is not a record, and the trailing date opens an event with nothing after it, so
    // only one event is expected.
    send(win, "12/17/2026 01:05:09 PM\nLogName=Security\nSourceName=Auditing\nEventCode=4624\nEventType=0\nType=Information\n"
        + "ComputerName=HOST1\nTaskCategory=Logon\nOpCode=Info\nRecordNumber=42\nKeywords=Audit Success\nMessage=An account\nwas logged on.\n"
        + "12/17/2026 01:05:10 PM not a record\n12/17/2026 ");
    String e = next();
    // Only the start and end of the rewritten line are compared, so TimeGenerated and the fields
    // up to Message can vary. The 12-hour time 01:05:09 PM has to appear as 13:05:09.
    assertTrue(e, e.startsWith("<13>Dec 17 13:05:09 HOST1 EventFormatter=WindowsSplunkEventFormatter\tAgentDevice=WindowsLog\t"
        + "AgentLogFile=Security\tSource=Auditing\tComputer=HOST1\tUser=\tDomain=\tEventID=4624\tEventIDCode=4624\tEventType=8\t"
        + "EventCategory=\tRecordNumber=42\tTimeGenerated="));
    // The two message lines are joined with one space.
    assertTrue(e, e.endsWith("\tMessage=An account was logged on."));
    noMore();
  }

  static SourceProvider provider(String databaseId) throws Exception {
    // Returns null when no provider has the id, which the last test uses to detect that provider 5
    // was removed.
    for (SourceProvider sp : h.providers()) if (databaseId.equals(sp.getParameter("DatabaseId"))) return sp;
    return null;
  }

  static void change(String key, String value) throws Exception {
    SourceProviderInfo info = new SourceProviderInfo();
    // The parameters are copied first and the one key is put after, so the new value overrides the
    // current one.
    info.getProperties().putAll(provider("5").getParameters());
    info.getProperties().put(key, value);
    h.source.onProviderConfigChanged(info, ProviderChangeType.UPDATE);
  }

  @Test public void anUpdateRestartsTheProviderOnlyWhenAListenerSettingOfAnActiveDeviceChanges() throws Exception {
    SourceProvider first = provider("5");
    // Changing DeviceName must keep the same provider instance.
    change("DeviceName", "renamed");
    assertSame(first, provider("5"));
    // Changing endRegex must replace the instance with one that carries the new value.
    change("endRegex", "STOP");
    SourceProvider second = provider("5");
    assertNotSame(first, second);
    assertEquals("STOP", second.getParameter("endRegex"));
    // Once the device row is gone, a further listener change removes provider 5 instead of
    // restarting it.
    try (Connection c = DriverManager.getConnection(DB)) { c.createStatement().execute("DELETE FROM sensordevice"); }
    change("endRegex", "END");
    assertNull(provider("5"));
  }
}
