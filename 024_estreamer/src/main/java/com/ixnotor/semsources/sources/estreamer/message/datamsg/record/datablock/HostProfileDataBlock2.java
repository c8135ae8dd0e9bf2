/*
 * Parses the second form of host profile block. After the base part and the same address, hops and
 * primary/secondary fields as HostProfileDataBlock, it reads four generic fingerprint lists
 * (server, client, SMB, DHCP) in the place where that class reads OS confidence and a fixed
 * fingerprint. The same service, protocol and MAC lists, the fixed-width host and VLAN fields, the
 * client application list and the NetBIOS name follow. read gives each nested list its field name
 * as a display name, and collectParameters emits every value in read order after the base
 * parameters.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/** 
 * An <strong>Host Profile2</strong> datablock, retrieved from an event data message.
 * 
 * 
 * {@link RNADataBlockBase}
 * {@link IPAddress}
 */
public class HostProfileDataBlock2 extends RNADataBlockBase {
	
	private IPAddress hostAddress;
	private short hops;
	private short primaryOrSecondary;
	/**
	 * Each fingerprint list is a GenericListDataBlock whose items are whatever blocks the factory
	 * builds from the stream.
	 */
	private GenericListDataBlock serverFingerprintData;
	private GenericListDataBlock clientFingerprintData;
	private GenericListDataBlock smbFingerprintData;
	private GenericListDataBlock dhcpFingerprintData;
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
	public HostProfileDataBlock2() {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public RNADataBlockType getDataBlockType() {
		return RNADataBlockType.HOST_PROFILE2;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();
		super.read(cursor);

		// A new IPAddress is created on each read, and it consumes its own bytes from the cursor
		// before the hop count is read.
		hostAddress = new IPAddress();
		hostAddress.read(cursor);
		hostAddress.setDisplayName("hostAddress");
		hops = cursor.readUnsignedByte();
		primaryOrSecondary = cursor.readUnsignedByte();
		
		// The four fingerprint lists must be read in this order; a block of another type at any of
		// these positions fails the GenericListDataBlock cast.
		serverFingerprintData = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		serverFingerprintData.setDisplayName("serverFingerprintData");
		clientFingerprintData = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		clientFingerprintData.setDisplayName("clientFingerprintData");
		smbFingerprintData = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		smbFingerprintData.setDisplayName("smbFingerprintData");
		dhcpFingerprintData = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		dhcpFingerprintData.setDisplayName("dhcpFingerprintData");
		
		tcpServices = (ListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		tcpServices.setDisplayName("tcpServices");
		udpServices = (ListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		udpServices.setDisplayName("udpServices");
		// Unlike HostProfileDataBlock, this class sets no network or transport tag on the items of
		// the two protocol lists; they stay as the factory returned them.
		hostNetworkProtocols = (ListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		hostNetworkProtocols.setDisplayName("hostNetworkProtocols");
		hostTransportProtocols = (ListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		hostTransportProtocols.setDisplayName("hostTransportProtocols");
		hostMACAddresses = (ListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		hostMACAddresses.setDisplayName("hostMACAddresses");
		
		// From here the layout matches HostProfileDataBlock: unsigned reads for last seen and host
		// type go into longs, then the VLAN presence, id, type and priority follow, with the id
		// widened into an int.
		lastSeenTimestamp = cursor.readUnsignedInt();
		hostType = cursor.readUnsignedInt();
		vlanPresence =  cursor.readUnsignedByte();
		vlanId =  cursor.readUnsignedShort();
		vlanType =  cursor.readUnsignedByte();
		vlanPriority =  cursor.readUnsignedByte();
		clientApplications = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		clientApplications.setDisplayName("clientApplications");
		// The NetBIOS name is the last item, and the returned count covers everything from the
		// base part through this string block.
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
		
		// The fingerprint lists are handed over as child elements under their field names, not
		// flattened into this block's own parameters.
		parameters.addChildElement("serverFingerprintData", serverFingerprintData);
		parameters.addChildElement("clientFingerprintData", clientFingerprintData);
		parameters.addChildElement("smbFingerprintData", smbFingerprintData);
		parameters.addChildElement("dhcpFingerprintData", dhcpFingerprintData);

		parameters.addChildElement("tcpServices", tcpServices);
		parameters.addChildElement("udpServices", udpServices);
		parameters.addChildElement("hostNetworkProtocols", hostNetworkProtocols);
		parameters.addChildElement("hostTransportProtocols", hostTransportProtocols);
		parameters.addChildElement("hostMACAddresses", hostMACAddresses);
		
		parameters.addLong("lastSeenTimestamp", lastSeenTimestamp);
		parameters.addLong("hostType", hostType);
		// As in HostProfileDataBlock, vlanPresence is widened to an int on output.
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

	/**
	 * Returns the list object this block holds, not a copy; it is null before read.
	 */
	public GenericListDataBlock getServerFingerprintData() {
		return serverFingerprintData;
	}

	public GenericListDataBlock getClientFingerprintData() {
		return clientFingerprintData;
	}

	public GenericListDataBlock getSmbFingerprintData() {
		return smbFingerprintData;
	}

	public GenericListDataBlock getDhcpFingerprintData() {
		return dhcpFingerprintData;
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
