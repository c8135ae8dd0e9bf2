package com.ixnotor.semsources.sources.juniperbinary.util;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * A QueueElement is an object that is added to a Queue.
 * 
 */
public class QueueElement {
	
	/**
	 * Stores the references given, so the element shares the buffer the collector filled.
	 */
	ByteBuffer buffer;
	/**
	 * The sender's address and port as returned by DatagramChannel.receive.
	 */
	InetSocketAddress ipAddress;
	
	/**
	 * Constructor for QueueElement instances.
	 * @param _buffer: The ByteBuffer, which holds a received datagram's payload.
	 * @param _ip: The address of the device that sent the packet. 
	 */
	public QueueElement(ByteBuffer _buffer, InetSocketAddress _ip)
	{
		buffer = _buffer;
		ipAddress = _ip;
	}
	
	/**
	 * Retrieves the ByteBuffer, which contains the datagram's payload
	 * @return The ByteBuffer for this QueueElement
	 */
	public ByteBuffer getByteBuffer()
	{
		return buffer;
	}
	
	/**
	 * Retrieves the QueueElement's IP address
	 * @return The IP address of the network device that sent the packet.
	 */
	public InetSocketAddress getIpAddress()
	{
		return ipAddress;
	}
}
