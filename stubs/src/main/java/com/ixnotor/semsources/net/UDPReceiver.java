/* Stand-in for the host platform: a UDP receiver. start() binds the port (all local addresses)
   and runs a thread that hands each datagram to handleDatagram; stop() closes it. */
package com.ixnotor.semsources.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public abstract class UDPReceiver {
	private final int port;
	private final int bufferSize;
	private final String name;
	private volatile DatagramSocket socket;

	public UDPReceiver(int port, int bufferSize, String name) {
		this.port = port;
		this.bufferSize = bufferSize;
		this.name = name;
	}

	protected abstract void handleDatagram(DatagramPacket packet) throws InterruptedException;

	public synchronized void start() throws SocketException {
		if (socket != null)
			return;
		final DatagramSocket s = new DatagramSocket(port);
		socket = s;
		Thread receiver = new Thread(name) {
			public void run() {
				while (!s.isClosed()) {
					DatagramPacket packet = new DatagramPacket(new byte[bufferSize], bufferSize);
					try {
						s.receive(packet);
						handleDatagram(packet);
					} catch (IOException | InterruptedException e) {
						if (!s.isClosed())
							continue;
					}
				}
			}
		};
		receiver.setDaemon(true);
		receiver.start();
	}

	public synchronized void stop() {
		if (socket != null)
			socket.close();
		socket = null;
	}
}
