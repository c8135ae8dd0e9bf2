/*
 * Reads a host MAC address block: after the base part come a TTL byte, the MAC address turned into
 * a string by readMACAsString, a primary subnet byte and a last-seen value, in that order.
 * collectParameters republishes all four under fixed names after the base parameters.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/** 
 * An <strong>Host MAC Address</strong> datablock, retrieved from an event data message.
 * 
 * 
 * {@link RNADataBlockBase}
 */
public class HostMACAddressDataBlock extends RNADataBlockBase {
	
	private short ttl;
	private String macAddress;
	private short primarySubnet;
	private long lastSeen;
	
	/**
	 * Class Constructor
	 */
	public HostMACAddressDataBlock() {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public RNADataBlockType getDataBlockType() {
		return RNADataBlockType.HOST_MAC_ADDRESS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();
		super.read(cursor);

		// readMACAsString sits between the two byte reads and must consume exactly the address
		// bytes, or primarySubnet and lastSeen are taken from the wrong position.
		ttl = cursor.readUnsignedByte();
		macAddress = readMACAsString(cursor);	
		primarySubnet = cursor.readUnsignedByte();
		lastSeen = cursor.readUnsignedInt();

		return cursor.getBytesReadTotal() - bytesReadStart;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		super.collectParameters(parameters);

		parameters.addShort("ttl", ttl);
		// The parameter key is MACAddress, which differs from the field name macAddress.
		parameters.addString("MACAddress", macAddress);	
		parameters.addShort("primarySubnet", primarySubnet);
		parameters.addLong("lastSeen", lastSeen);
	}

	public short getTtl() {
		return ttl;
	}

	/**
	 * Null until read has run.
	 */
	public String getMacAddress() {
		return macAddress;
	}

	public short getPrimarySubnet() {
		return primarySubnet;
	}

	public long getLastSeen() {
		return lastSeen;
	}


	
}
