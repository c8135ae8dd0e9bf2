/*
 * Runs the LEA source through Runner and feeds it syslog lines from files named after each server,
 * checking which lines become events and how they are formatted. It also checks that the process
 * is relaunched after it exits and that a busy listen port sets an ERROR status. The datagram
 * listener's per-reason counters are tested directly. A certificate pull is tested for the config
 * update it sends, and a failed pull must keep the previous certificate file and set a WARN
 * status.
 */
package com.ixnotor.semsources.sources.LEA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnotor.core.shared.jsonrpc.RPC;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.IStatusEntry;
import com.ixnotor.semsources.sources.base.status.StatusType;
import host.Runner;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/** Needs the stand-in binaries installed by stubs/bin/install-lea-standins. */
public class LEASourceTest {
	/**
	 * A syslog line with a PRI, a timestamp and an originating host 10.1.2.3. %s is the address
	 * placed after "lea:", and the line also carries a product field.
	 */
	private static final String LINE = "<14>Apr  6 21:02:11 10.1.2.3 lea: %s product: VPN-1; orig_name: fw1;";

	/**
	 * Binding port 0 makes the OS pick a free UDP port. The socket is closed before returning so
	 * the source can bind that port itself.
	 */
	private static Properties settings(String serverIp) throws Exception {
		Properties p = new Properties();
		try (DatagramSocket free = new DatagramSocket(0)) {
			p.setProperty("source.param.Port", String.valueOf(free.getLocalPort()));
		}
		p.setProperty("source.class", LEASource.class.getName());
		p.setProperty("source.name", "lea");
		p.setProperty("source.param.Number", "2000");
		p.setProperty("provider.1.DatabaseId", "1");
		p.setProperty("provider.1.serverIp", serverIp);
		p.setProperty("provider.1.serverPort", "18184");
		p.setProperty("provider.1.authType", "clear");
		// The address list tells the provider which devices to accept. By default it holds only
		// the server.
		p.setProperty("provider.1.address", serverIp);
		return p;
	}

	@Test
	public void eachLineOfTheBinaryIsOneEventAndTheBinaryIsRelaunched() throws Exception {
		String server = "127.0.0.3";
		// Writes the lines the LEA process will emit for this server. Only the first line has both
		// a header and a product field, so it is the only one that becomes an event.
		Files.write(new File("/store/tmp/leapipe_" + server + ".log").toPath(),
				(String.format(LINE, server) + "\n<14>no header\n<14>Apr  6 21:02:12 10.1.2.4 lea: " + server + " noproduct\n").getBytes());
		try (Runner.Hosted hosted = Runner.start(settings(server))) {
			// An event is tab-separated: the source name, "LEA", the originating host from the
			// header, then the full line.
			String expected = "lea\tLEA\t10.1.2.3\t" + String.format(LINE, server);
			assertEquals(expected, hosted.nextEvent(15000));
			// The binary exits: the provider launches it again after retry_timeout_interval.
			ProcessHandle.current().descendants().filter(h -> h.info().commandLine().orElse("").contains("sleep infinity"))
					.forEach(ProcessHandle::destroy);
			// This wait is longer to allow for the retry interval before the process is launched
			// again and replays its lines.
			assertEquals(expected, hosted.nextEvent(20000));
		}
	}

	@Test
	public void eachDeviceOfTheAddressListGetsItsEvents() throws Exception {
		String server = "127.0.0.7", device = "127.0.0.8";
		Files.write(new File("/store/tmp/leapipe_" + server + ".log").toPath(), String.format(LINE, device).getBytes());
		Properties p = settings(server);
		// Entries are separated by a comma and a space. The line names the second address, which
		// is accepted because it is in the list.
		p.setProperty("provider.1.address", server + ", " + device);
		try (Runner.Hosted hosted = Runner.start(p)) {
			assertEquals("lea\tLEA\t10.1.2.3\t" + String.format(LINE, device), hosted.nextEvent(15000));
		}
	}

	@Test
	public void aListenPortInUseFailsTheLaunch() throws Exception {
		Properties p = settings("127.0.0.9");
		// The test binds the source's port first, so the source cannot listen on it. The provider
		// should then report an ERROR status.
		try (DatagramSocket busy = new DatagramSocket(Integer.parseInt(p.getProperty("source.param.Port")));
				Runner.Hosted hosted = Runner.start(p)) {
			SourceProvider provider = hosted.providers().get(0);
			waitFor(() -> hasStatus(provider, StatusType.ERROR));
		}
	}

	@Test
	public void listenerPostsOnlyGoodLinesFromLoopback() throws Exception {
		// Port 0 is passed to the constructor, and packets go straight to handleDatagram rather
		// than through a socket.
		SyslogAddressListener listener = new SyslogAddressListener(0);
		byte[] good = String.format(LINE, "127.0.0.4").getBytes();
		// A good line from a non-loopback sender is counted as not loopback and dropped.
		listener.handleDatagram(new DatagramPacket(good, good.length, InetAddress.getByName("192.0.2.1"), 514));
		byte[] noHeader = "<14>no header".getBytes();
		listener.handleDatagram(new DatagramPacket(noHeader, noHeader.length, InetAddress.getLoopbackAddress(), 514));
		byte[] noProduct = "<14>Apr  6 21:02:12 10.1.2.4 lea: 127.0.0.4 noproduct".getBytes();
		listener.handleDatagram(new DatagramPacket(noProduct, noProduct.length, InetAddress.getLoopbackAddress(), 514));
		assertEquals(1, listener.getEventsReceivedNotLoopback());
		assertEquals(1, listener.getEventsReceivedBadOriginatingPattern());
		assertEquals(1, listener.getEventsReceivedBadProviderPattern());
		// Each of the three packets fails a different check, so nothing is posted.
		assertEquals(0, listener.getTotalEventsPosted());
	}

	@Test
	public void certificatePullIsReportedAndAFailedPullRestoresThePreviousOne() throws Exception {
		// nanoTime makes the file name unique, so runs do not collide over a certificate in the
		// shared location.
		String name = "test_cert_" + System.nanoTime() + ".p12";
		File cert = new File(LEAProvider.CERTIFICATE_LOCATION + name);
		File failFlag = new File("/store/tmp/opsec_pull_cert.fail");
		Properties p = settings("127.0.0.5");
		p.setProperty("provider.1.authType", "sslca");
		p.setProperty("provider.1.certificateFilename", name);
		p.setProperty("provider.1.pullCertPassword", "otp");
		p.setProperty("provider.1.opsecApplicationName", "app");
		try (Runner.Hosted hosted = Runner.start(p)) {
			// Waits until the provider has sent the parameter update that names the new
			// certificate file, database id 1 and the two parameters it changes.
			waitFor(() -> RPC.getInstance().getCalls().contains(
					"System.updateSensorProtocolConfigParameters[" + name + ", 1, certificateFilename, pullCertPassword]"));
		}
		String pulled = new String(Files.readAllBytes(cert.toPath()));
		// The flag file makes the next pull fail, so the second run tests the restore path.
		failFlag.createNewFile();
		try (Runner.Hosted hosted = Runner.start(p)) {
			SourceProvider provider = hosted.providers().get(0);
			waitFor(() -> hasStatus(provider, StatusType.WARN));
			// The earlier pulled certificate must be left byte-for-byte as it was.
			assertEquals(pulled, new String(Files.readAllBytes(cert.toPath())));
		} finally {
			// Both files are removed even if an assertion fails, so later runs start clean.
			failFlag.delete();
			cert.delete();
		}
	}

	/**
	 * Returns true if any status entry has the given severity.
	 */
	private static boolean hasStatus(SourceProvider provider, StatusType type) {
		for (IStatusEntry entry : provider.getSystemStatus().getEntries())
			if (entry.getSeverity() == type)
				return true;
		return false;
	}

	/**
	 * Polls up to 100 times, 100 ms apart, for about 10 seconds in all. It then asserts one final
	 * check, so a condition that never becomes true fails the test.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}
}
