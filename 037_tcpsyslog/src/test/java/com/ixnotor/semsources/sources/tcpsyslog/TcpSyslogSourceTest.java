package com.ixnotor.semsources.sources.tcpsyslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Runner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.Test;

public class TcpSyslogSourceTest {

	private static Properties settings(int maxConnections) throws Exception {
		int port;
		// Binding port 0 gets a free port from the system. The socket closes right away so the
		// provider can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Properties p = new Properties();
		p.setProperty("source.class", TcpSyslogSource.class.getName());
		p.setProperty("source.name", "tcpsyslog");
		p.setProperty("provider.1.DatabaseId", "1");
		p.setProperty("provider.1.bindAddress", "127.0.0.1");
		p.setProperty("provider.1.bindPort", String.valueOf(port));
		p.setProperty("provider.1.maxConnections", String.valueOf(maxConnections));
		return p;
	}

	private static Socket connect(Properties p) throws Exception {
		// Only ConnectException is retried, 100 ms apart. The exception is rethrown when attempt
		// index 51 fails, so about 5 s pass before giving up.
		for (int i = 0; ; i++) {
			try {
				return new Socket("127.0.0.1", Integer.parseInt(p.getProperty("provider.1.bindPort")));
			} catch (java.net.ConnectException e) {
				if (i > 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void linesFromTwoConnectionsComeOutOneEventEach() throws Exception {
		Properties p = settings(256);
		try (Runner.Hosted hosted = Runner.start(p); Socket a = connect(p); Socket b = connect(p)) {
			a.getOutputStream().write("a\n".getBytes());
			// The "\r\n" ending must yield "b" without the carriage return.
			b.getOutputStream().write("b\r\n".getBytes());
			// The two connections' events can arrive in either order, so they are compared as a
			// set.
			HashSet<String> events = new HashSet<String>(Arrays.asList(hosted.nextEvent(5000), hosted.nextEvent(5000)));
			assertEquals(new HashSet<String>(Arrays.asList("tcpsyslog\tSyslog\t127.0.0.1\ta", "tcpsyslog\tSyslog\t127.0.0.1\tb")), events);
		}
	}

	@Test
	public void stopClosesConnectedClients() throws Exception {
		Properties p = settings(256);
		Runner.Hosted hosted = Runner.start(p);
		try (Socket a = connect(p)) {
			a.getOutputStream().write("a\n".getBytes());
			assertEquals("tcpsyslog\tSyslog\t127.0.0.1\ta", hosted.nextEvent(5000));
			// Closing the host while the client is still connected must close the server side. The
			// read then returns -1, and the 5000 ms timeout turns a hang into a failure.
			hosted.close();
			a.setSoTimeout(5000);
			assertEquals(-1, a.getInputStream().read());
		}
	}

	@Test
	public void clientPastMaxConnectionsIsRefusedAndCounted() throws Exception {
		Properties p = settings(1);
		try (Runner.Hosted hosted = Runner.start(p); Socket a = connect(p)) {
			OutputStream out = a.getOutputStream();
			out.write("first\n".getBytes());
			assertEquals("tcpsyslog\tSyslog\t127.0.0.1\tfirst", hosted.nextEvent(5000));
			// With the limit of 1 already used by a, the second connection still opens, but the
			// server closes it at once, which the read of -1 shows.
			try (Socket refused = connect(p)) {
				refused.setSoTimeout(5000);
				InputStream in = refused.getInputStream();
				assertEquals(-1, in.read());
			}
			// The source is cast so the test can read its connection counters.
			TcpSyslogSource source = (TcpSyslogSource) hosted.source;
			// The provider counts the refusal just after it closes the socket.
			for (int i = 0; i < 50 && source.getDroppedConnections() == 0; i++)
				Thread.sleep(100);
			assertEquals(1, source.getDroppedConnections());
			// The current count only has to stay within the limit of 1.
			assertTrue(source.getCurrentConnections() <= 1);
		}
	}
}
