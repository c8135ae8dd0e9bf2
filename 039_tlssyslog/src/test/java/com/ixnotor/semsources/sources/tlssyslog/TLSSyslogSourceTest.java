/*
 * Sets up one hosted TLS syslog source with two providers, once for the whole class. Setup makes
 * an in-memory H2 table with one active device row and a new self-signed PKCS12 key pair from
 * keytool. It also makes a client SSLContext that trusts exactly that key store. Provider 1
 * receives the lines through send, and next keeps only the payload field of each event. Tests
 * cover one event per line, a line split across two reads, the listener stopping while the key
 * store file is gone, and which config updates restart provider 2. The Hosted is shared, so each
 * test must consume the events it causes.
 */
package com.ixnotor.semsources.sources.tlssyslog;

import static org.junit.Assert.*;

import com.ixnotor.semsources.sources.base.ISourceConfigChange.ProviderChangeType;
import com.ixnotor.semsources.sources.base.ISourceEventSink.ProviderStatus;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;
import host.Runner;
import host.Runner.Hosted;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Provider 1 takes the lines; provider 2 takes the config changes. */
public class TLSSyslogSourceTest {
  /**
   * The same password protects the key store and the key inside it.
   */
  static final String PASS = "changeit", DB = "jdbc:h2:mem:tls;DB_CLOSE_DELAY=-1";
  static File keystore;
  static Hosted h;
  static int port;
  static SSLContext client;

  @BeforeClass public static void up() throws Exception {
    try (Connection c = DriverManager.getConnection(DB)) {
      c.createStatement().execute("CREATE TABLE sensordevice(eccomponentid INT, deviceenabled BOOLEAN, deployed BOOLEAN, spconfig BIGINT);"
          + "INSERT INTO sensordevice VALUES(5, true, true, 2)");
    }
    keystore = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
    // Runs keytool from the running JDK to make an RSA key pair with a CN=localhost certificate,
    // valid for 2 days, in a PKCS12 file. inheritIO shows its output in the test log.
    Process k = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "syslog",
        "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
        "-keystore", keystore.getPath(), "-storepass", PASS, "-keypass", PASS).inheritIO().start();
    // A nonzero exit means no usable key store, so setup fails here.
    assertEquals(0, k.waitFor());
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // Loading the new key store makes its self-signed certificate the trust anchor the client
    // checks the server against.
    tmf.init(KeyStore.getInstance(keystore, PASS.toCharArray()));
    client = SSLContext.getInstance("TLS");
    // The null key managers mean the client presents no certificate of its own.
    client.init(null, tmf.getTrustManagers(), null);
    Properties p = new Properties();
    p.setProperty("source.class", TLSSyslogSource.class.getName());
    p.setProperty("source.name", "tls");
    p.setProperty("host.db.url", DB);
    p.setProperty("host.tls.keystore", keystore.getPath());
    p.setProperty("host.tls.keystore.password", PASS);
    for (int n = 1; n <= 2; n++) {
      // Each provider gets a port the system just reported free, bound and released.
      try (ServerSocket s = new ServerSocket(0)) { p.setProperty("provider." + n + ".tlsListenPort", "" + s.getLocalPort()); }
      p.setProperty("provider." + n + ".DatabaseId", "" + n);
      p.setProperty("provider." + n + ".maxPayloadSize", "4096");
      p.setProperty("provider." + n + ".maxConnections", "50");
      p.setProperty("provider." + n + ".socketIdleTimeout", "900");
    }
    // send and serving both connect to provider 1's port.
    port = Integer.parseInt(p.getProperty("provider.1.tlsListenPort"));
    h = Runner.start(p);
    // Setup waits up to 5 s per provider (50 tries of 100 ms) for RUNNING and goes on either way.
    for (SourceProvider sp : h.providers())
      for (int i = 0; i < 50 && sp.getStatus() != ProviderStatus.RUNNING; i++) Thread.sleep(100);
  }

  @AfterClass public static void down() throws Exception { h.close(); }

  static void send(String... parts) throws Exception {
    try (SSLSocket s = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", port)) {
      OutputStream o = s.getOutputStream();
      // The 300 ms pause after each flushed part makes each part arrive as its own read on the
      // server.
      for (String part : parts) { o.write(part.getBytes("UTF-8")); o.flush(); Thread.sleep(300); }
    }
  }

  static String next() throws Exception {
    String line = h.nextEvent(5000);
    assertNotNull("no event", line);
    return line.split("\t", 4)[3];
  }

  @Test public void eachLineSentOverTlsIsOneEvent() throws Exception {
    send("m1\nm2\n");
    assertEquals("m1", next());
    assertEquals("m2", next());
  }

  @Test public void aLineSplitAcrossReadsKeepsItsStart() throws Exception {
    // "ab" arrives in the first read and "c\n" in the second. They must join into one event "abc"
    // with nothing else within 500 ms.
    send("ab", "c\n");
    assertEquals("abc", next());
    assertNull(h.nextEvent(500));
  }

  /** A handshake alone: no line, so no event. */
  static boolean serving() {
    // A handshake that completes means a listener is serving with a certificate. Any IOException,
    // such as a refused connection or a failed handshake, counts as not serving.
    try (SSLSocket s = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", port)) {
      s.startHandshake();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  @Test public void theServerStopsWhileTheKeystoreIsGoneAndComesBackWithIt() throws Exception {
    File away = new File(keystore.getPath() + ".away");
    // Moving the key store file away should stop the listener. The loop gives it up to 10 s (100
    // tries of 100 ms) to stop answering handshakes.
    assertTrue(keystore.renameTo(away));
    for (int i = 0; i < 100 && serving(); i++) Thread.sleep(100);
    assertFalse(serving());
    // Once the file is back, the loop waits up to 10 s for handshakes to succeed, and a sent line
    // must then come through as an event.
    assertTrue(away.renameTo(keystore));
    for (int i = 0; i < 100 && !serving(); i++) Thread.sleep(100);
    send("back\n");
    assertEquals("back", next());
  }

  static SourceProvider provider(String databaseId) throws Exception {
    for (SourceProvider sp : h.providers()) if (databaseId.equals(sp.getParameter("DatabaseId"))) return sp;
    return null;
  }

  static void change(String key, String value) throws Exception {
    SourceProviderInfo info = new SourceProviderInfo();
    // The parameters of provider 2 are copied first and the one key is put after, so the new value
    // overrides the current one.
    info.getProperties().putAll(provider("2").getParameters());
    info.getProperties().put(key, value);
    h.source.onProviderConfigChanged(info, ProviderChangeType.UPDATE);
  }

  @Test public void anUpdateRestartsTheProviderOnlyWhenAListenerSettingOfAnActiveDeviceChanges() throws Exception {
    SourceProvider first = provider("2");
    // DeviceName is not a listener setting, so the same provider instance must remain.
    change("DeviceName", "renamed");
    assertSame(first, provider("2"));
    // Changing maxConnections must replace the instance with one that carries the new value.
    change("maxConnections", "10");
    SourceProvider second = provider("2");
    assertNotSame(first, second);
    assertEquals("10", second.getParameter("maxConnections"));
    // With the device row deleted, the next listener change must remove provider 2 instead of
    // restarting it.
    try (Connection c = DriverManager.getConnection(DB)) { c.createStatement().execute("DELETE FROM sensordevice"); }
    change("maxConnections", "50");
    assertNull(provider("2"));
  }
}
