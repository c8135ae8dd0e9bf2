/*
 * Holds one mutable port number to bind to; it stays 0 until setBindPort is called.
 */
package com.ixnotor.semsources.sources.nsel.util;

public class Container {
	/**
	 *
	 * Port to bind to
	 */
	private int bindPort;

	public void setBindPort(int bindPort) {
		this.bindPort = bindPort;
	}

	public int getBindPort() {
		return this.bindPort;
	}
}
