/*
 * Parses a host profile block: an IP address, hop and primary/secondary bytes, OS confidence, a
 * 16-byte fingerprint, five nested lists (TCP and UDP services, network and transport protocols,
 * MAC addresses), last-seen time, host type, four VLAN fields, a client application list and a
 * NetBIOS name string. read consumes these strictly in that order from one cursor and gives each
 * nested list its field name as a display name. While reading, it tags every item of the two
 * protocol lists as network or transport according to the list it came from. collectParameters
 * emits everything after the base parameters and passes the fingerprint as a reference to
 * fingerprint metadata.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/** 
 * An <strong>Host Profile</strong> datablock, retrieved from an event data message.
 * 
 * 
 * {@link RNADataBlockBase}
 * {@link IPAddress}
 * {@link ProtocolDataBlock}
 */
public class HostProfileDataBlock extends RNADataBlockBase {
	
	private IPAddress hostAddress;
	private short hops;
	private short primaryOrSecondary;
	private long osConfidence;
	/**
	 * Allocated once with 16 bytes in the constructor and refilled in place by each read, so a
	 * caller holding this array sees the contents of later reads.
	 */
	private byte[] fingerprint;
	private ListDataBlock tcpServices;
	private ListDataBlock udpServices;
	private ListDataBlock hostNetworkProtocols;
	private ListDataBlock hostTransportProtocols;
	private ListDataBlock hostMACAddresses;	
	private long lastSeenTimestamp;
	private long hostType;
	private short vlanPresence;
	private int vlanId;
	private short vlanType;
	private short vlanPriority;
	private GenericListDataBlock clientApplications;
	private String netbiosName;

	
	/**
	 * Class Constructor
	 */
	public HostProfileDataBlock() {
		fingerprint = new byte[16];
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public RNADataBlockType getDataBlockType() {
		return RNADataBlockType.HOST_PROFILE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();
		super.read(cursor);

		// A fresh IPAddress is created on each read, so a repeated read does not overwrite an
		// address already returned by getHostAddress.
		hostAddress = new IPAddress();
		hostAddress.read(cursor);
		hostAddress.setDisplayName("hostAddress");
		hops = cursor.readUnsignedByte();
		primaryOrSecondary = cursor.readUnsignedByte();
		osConfidence = cursor.readUnsignedInt();
		// The fingerprint sits between OS confidence and the service lists; changing the buffer
		// size shifts every field read after it.
		cursor.read(fingerprint);		
		tcpServices = (ListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		tcpServices.setDisplayName("tcpServices");
		udpServices = (ListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		udpServices.setDisplayName("udpServices");
		hostNetworkProtocols = (ListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		hostNetworkProtocols.setDisplayName("hostNetworkProtocols");
		// Every entry of this list is tagged network, and every entry of the transport list below
		// is tagged transport; an empty list leaves nothing to tag, and an item that is not a
		// ProtocolDataBlock throws ClassCastException.
		for (IRNADataBlock data : hostNetworkProtocols.getItems()) {
			((ProtocolDataBlock)data).setProtocolDataBlockType(ProtocolDataBlock.ProtocolDataBlockType.PROTOCOL_DATA_BLOCK_TYPE_NETWORK);
		}
		hostTransportProtocols = (ListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		hostTransportProtocols.setDisplayName("hostTransportProtocols");
		for (IRNADataBlock data : hostTransportProtocols.getItems()) {
			((ProtocolDataBlock)data).setProtocolDataBlockType(ProtocolDataBlock.ProtocolDataBlockType.PROTOCOL_DATA_BLOCK_TYPE_TRANSPORT);
		}
		hostMACAddresses = (ListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		hostMACAddresses.setDisplayName("hostMACAddresses");
		// Fixed-width fields resume after the MAC list: last seen and host type go into longs,
		// then the VLAN presence, id, type and priority, each unsigned read stored in a wider Java
		// type.
		lastSeenTimestamp = cursor.readUnsignedInt();
		hostType = cursor.readUnsignedInt();
		vlanPresence =  cursor.readUnsignedByte();
		vlanId =  cursor.readUnsignedShort();
		vlanType =  cursor.readUnsignedByte();
		vlanPriority =  cursor.readUnsignedByte();
		clientApplications = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		clientApplications.setDisplayName("clientApplications");
		StringDataBlock stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		netbiosName = stringData.getString();
		
		return cursor.getBytesReadTotal() - bytesReadStart;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		super.collectParameters(parameters);

		parameters.addChildElement("hostAddress", hostAddress);
		parameters.addShort("hops", hops);
		parameters.addShort("primaryOrSecondary", primaryOrSecondary);
		parameters.addLong("osConfidence", osConfidence);
		// The fingerprint bytes are emitted as a reference tied to fingerprint metadata, not as a
		// raw value.
		parameters.addReference("fingerprint", fingerprint, DataMessageRecordType.RNA_FINGERPRINT_METADATA);
		parameters.addChildElement("tcpServices", tcpServices);
		parameters.addChildElement("udpServices", udpServices);
		parameters.addChildElement("hostNetworkProtocols", hostNetworkProtocols);
		parameters.addChildElement("hostTransportProtocols", hostTransportProtocols);
		parameters.addChildElement("hostMACAddresses", hostMACAddresses);
		parameters.addLong("lastSeenTimestamp", lastSeenTimestamp);
		parameters.addLong("hostType", hostType);
		// vlanPresence is stored as a short but emitted through addInteger, which widens it.
		parameters.addInteger("vlanPresence", vlanPresence);
		parameters.addInteger("vlanId", vlanId);
		parameters.addShort("vlanType", vlanType);
		parameters.addShort("vlanPriority", vlanPriority);
		parameters.addChildElement("clientApplications", clientApplications);
		parameters.addString("netbiosName", netbiosName);
	}

	public IPAddress getHostAddress() {
		return hostAddress;
	}

	public short getHops() {
		return hops;
	}

	public short getPrimaryOrSecondary() {
		return primaryOrSecondary;
	}

	public long getOsConfidence() {
		return osConfidence;
	}

	/**
	 * Returns the internal array itself, so changes made by the caller alter this block's data.
	 */
	public byte[] getFingerprint() {
		return fingerprint;
	}

	public ListDataBlock getTcpServices() {
		return tcpServices;
	}

	public ListDataBlock getUdpServices() {
		return udpServices;
	}

	public ListDataBlock getHostNetworkProtocols() {
		return hostNetworkProtocols;
	}

	public ListDataBlock getHostTransportProtocols() {
		return hostTransportProtocols;
	}

	public ListDataBlock getHostMACAddresses() {
		return hostMACAddresses;
	}

	public long getLastSeenTimestamp() {
		return lastSeenTimestamp;
	}

	public long getHostType() {
		return hostType;
	}

	public short getVlanPresence() {
		return vlanPresence;
	}

	public int getVlanId() {
		return vlanId;
	}

	public short getVlanType() {
		return vlanType;
	}

	public short getVlanPriority() {
		return vlanPriority;
	}

	public GenericListDataBlock getClientApplications() {
		return clientApplications;
	}

	public String getNetbiosName() {
		return netbiosName;
	}




	
}
