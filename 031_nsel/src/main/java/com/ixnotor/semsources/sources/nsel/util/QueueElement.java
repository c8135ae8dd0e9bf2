/*
 * Pairs a ByteBuffer with an InetSocketAddress so both travel together as one value; the getters
 * return the exact references passed to the constructor, not copies.
 */
package com.ixnotor.semsources.sources.nsel.util;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class QueueElement {

	ByteBuffer buffer;
	InetSocketAddress ipAddress;

	public QueueElement(ByteBuffer buffer,InetSocketAddress ipAddress){
		this.buffer = buffer;
		this.ipAddress = ipAddress;
	}
	
	public ByteBuffer getByteBuffer(){
		return buffer;
	}
	
	public InetSocketAddress getIpAddress(){
		return ipAddress;
	}
}
