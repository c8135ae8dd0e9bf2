/*
 * Parses a flow summary block and reports its fields to a parameter map. read consumes the base
 * header, then the initiator and responder addresses, a start time, service id, responder port,
 * protocol and flow type, the source device address, and five 32-bit counters, in exactly that
 * stream order. Each IPAddress reads itself from the shared cursor. collectParameters emits the
 * addresses as child elements, the service id as an RNA_SERVICE_METADATA reference and the rest as
 * numbers.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class FlowChunkDataBlock extends RNADataBlockBase
{
	private IPAddress	initiatorAddress;
	private IPAddress	responderAddress;
	private long	startTime;
	private long	serviceId;
	/**
	 * Each unsigned field is held in a Java type wider than its wire width: a 16-bit port in an
	 * int, 8-bit values in a short and 32-bit values in a long. This keeps large values such as
	 * port 65535 or protocol 255 positive.
	 */
	private int	responderPort;
	private short	protocol;
	private short	flowType;
	private IPAddress	sourceDeviceAddress;
	private long	packetsReceived;
	private long	packetsSent;
	private long	bytesReceived;
	private long	bytesSent;
	private long	connections;

	@Override
	public RNADataBlockType getDataBlockType()
	{
		return RNADataBlockType.FLOW_CHUNK;
	}

	@Override
	public long read(DataStreamCursor cursor) throws Exception
	{
		long bytesReadStart = cursor.getBytesReadTotal();

		// Base class
		super.read(cursor);

		// Get the attributes
		initiatorAddress = new IPAddress();
		initiatorAddress.read(cursor);
		initiatorAddress.setDisplayName("initiatorAddress");

		responderAddress = new IPAddress();
		responderAddress.read(cursor);
		responderAddress.setDisplayName("responderAddress");
		
		// Between the responder address and the source device address sit 4+4+2+1+1 = 12 bytes of
		// fixed fields, so adding or dropping a read here shifts every later field.
		startTime = cursor.readUnsignedInt();
		serviceId = cursor.readUnsignedInt();
		responderPort = cursor.readUnsignedShort();
		protocol = cursor.readUnsignedByte();
		flowType = cursor.readUnsignedByte();
		
		sourceDeviceAddress = new IPAddress();
		sourceDeviceAddress.read(cursor);
		sourceDeviceAddress.setDisplayName("sourceDeviceAddress");
		
		// The five counters are each read as unsigned 32-bit values, so none can exceed 4294967295
		// in this block.
		packetsReceived = cursor.readUnsignedInt();
		packetsSent = cursor.readUnsignedInt();
		bytesReceived = cursor.readUnsignedInt();
		bytesSent = cursor.readUnsignedInt();
		connections = cursor.readUnsignedInt();
		
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
	{
		super.collectParameters(parameters);

		// Add our data items
		parameters.addChildElement("initiatorAddress", initiatorAddress);
		parameters.addChildElement("responderAddress", responderAddress);
		parameters.addLong("startTime", startTime);
		// Only the numeric service id is stored, and it is emitted as a reference typed
		// RNA_SERVICE_METADATA rather than as a plain long.
		parameters.addReference("service", serviceId, DataMessageRecordType.RNA_SERVICE_METADATA);
		parameters.addInteger("responderPort", responderPort);
		parameters.addShort("protocol", protocol);
		parameters.addShort("flowType", flowType);
		parameters.addChildElement("sourceDeviceAddress", sourceDeviceAddress);
		parameters.addLong("packetsReceived", packetsReceived);
		parameters.addLong("packetsSent", packetsSent);
		parameters.addLong("bytesReceived", bytesReceived);
		parameters.addLong("bytesSent", bytesSent);
		parameters.addLong("connections", connections);
	}

	public IPAddress getInitiatorAddress()
	{
		return initiatorAddress;
	}

	public IPAddress getResponderAddress()
	{
		return responderAddress;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getServiceId()
	{
		return serviceId;
	}

	public int getResponderPort()
	{
		return responderPort;
	}

	public short getProtocol()
	{
		return protocol;
	}

	public short getFlowType()
	{
		return flowType;
	}

	public IPAddress getSourceDeviceAddress()
	{
		return sourceDeviceAddress;
	}

	public long getPacketsReceived()
	{
		return packetsReceived;
	}

	public long getPacketsSent()
	{
		return packetsSent;
	}

	public long getBytesReceived()
	{
		return bytesReceived;
	}

	public long getBytesSent()
	{
		return bytesSent;
	}

	public long getConnections()
	{
		return connections;
	}

}
