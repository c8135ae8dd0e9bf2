/*
 * Decodes one full host profile block from the stream and republishes its contents as named
 * parameters. read walks the cursor in a fixed wire order: the base header via super.read, the
 * host address and hop count, nine operating system fingerprint lists, five service, protocol and
 * MAC address lists, six fixed-width numbers, the client applications, two strings, three
 * vulnerability lists and an attribute list. Nested blocks come from RNADataBlockFactory, which
 * reads each one from the same cursor, so every step starts where the previous one ended.
 * collectParameters and the getters only expose what read stored, so read must run first.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Every field is null or zero until read fills it, and each call to read assigns all of them
 * again, so one instance holds only the most recently decoded block.
 */
public class FullHostProfileDataBlock2 extends RNADataBlockBase {
		
	private IPAddress hostAddress;
	/**
	 * Holds an unsigned byte, 0 to 255, widened to short so values above 127 stay positive.
	 */
	private short hops;
	
	/**
	 * The nine fingerprint lists below are read back to back, so their position on the wire, not
	 * their names, decides which list lands in which field.
	 */
	private GenericListDataBlock derivedOperatingSystemFingerprintData;
	private GenericListDataBlock serverOperatingSystemFingerprintData;
	private GenericListDataBlock clientOperatingSystemFingerprintData;
	private GenericListDataBlock rnaNative1OperatingSystemFingerprintData;
	private GenericListDataBlock rnaNative2OperatingSystemFingerprintData;
	private GenericListDataBlock userOperatingSystemFingerprintData;
	private GenericListDataBlock scannerOperatingSystemFingerprintData;
	private GenericListDataBlock applicationOperatingSystemFingerprintData;
	private GenericListDataBlock conflictResolutionOperatingSystemFingerprintData;
	
	/**
	 * These five lists are cast to ListDataBlock rather than GenericListDataBlock, so the factory
	 * must yield that type at each of these positions or the cast throws ClassCastException.
	 */
	private ListDataBlock tcpServices;
	private ListDataBlock udpServices;
	private ListDataBlock hostNetworkProtocols;
	private ListDataBlock hostTransportProtocols;
	private ListDataBlock hostMACAddresses;
	/**
	 * Unsigned 32-bit values are kept in long because the top of their range, 4294967295, does not
	 * fit in an int.
	 */
	private long lastSeenTimestamp;
	private long hostType;
	/**
	 * Unsigned 16-bit values, 0 to 65535, fit in int without turning negative.
	 */
	private int businessCriticality;
	private int vlanId;
	/**
	 * Unsigned bytes widened to short, as with hops.
	 */
	private short vlanType;
	private short vlanPriority;
	private GenericListDataBlock clientApplications;
	/**
	 * Only the text of the two string blocks is kept; the blocks themselves are dropped once read
	 * finishes.
	 */
	private String netbiosName;
	private String notes;
	private GenericListDataBlock hostVulnerabilitiesRNA;
	private GenericListDataBlock hostVulnerabilitiesNessus;
	private GenericListDataBlock hostVulnerabilitiesThirdParty;
	private ListDataBlock attributes;

	@Override
	public RNADataBlockType getDataBlockType() {
		return RNADataBlockType.FULL_HOST_PROFILE2;
	}
	
	/**
	 * Read this data block instance from a data stream.
	 */
	@Override public long read(DataStreamCursor cursor) throws Exception {
		// Captured before super.read so the returned count also covers the base header; a running
		// total of 1000 before and 1240 after yields 240.
		long bytesReadStart = cursor.getBytesReadTotal();
		// The base fields come first on the wire, and reading them later would shift every field
		// that follows.
		super.read(cursor);
		
		// The address is read by a fresh IPAddress directly rather than through the factory, so a
		// second read never reuses the earlier address object.
		hostAddress = new IPAddress();
		hostAddress.read(cursor);
		// The display name matches the key that collectParameters uses for this child.
		hostAddress.setDisplayName("hostAddress");
		
		hops = cursor.readUnsignedByte();
		
		// Each factory call consumes a whole nested block from the cursor; if the block found here
		// is of another type the cast throws and the exception propagates out of read, leaving the
		// later fields unset.
		derivedOperatingSystemFingerprintData = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		derivedOperatingSystemFingerprintData.setDisplayName("derivedOperatingSystemFingerprintData");
		
		serverOperatingSystemFingerprintData = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		serverOperatingSystemFingerprintData.setDisplayName("serverOperatingSystemFingerprintData");
		
		clientOperatingSystemFingerprintData = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		clientOperatingSystemFingerprintData.setDisplayName("clientOperatingSystemFingerprintData");
		
		rnaNative1OperatingSystemFingerprintData = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		rnaNative1OperatingSystemFingerprintData.setDisplayName("rnaNative1OperatingSystemFingerprintData");
		
		rnaNative2OperatingSystemFingerprintData = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		rnaNative2OperatingSystemFingerprintData.setDisplayName("rnaNative2OperatingSystemFingerprintData");
		
		userOperatingSystemFingerprintData = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		userOperatingSystemFingerprintData.setDisplayName("userOperatingSystemFingerprintData");
		
		scannerOperatingSystemFingerprintData = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		scannerOperatingSystemFingerprintData.setDisplayName("scannerOperatingSystemFingerprintData");
		
		applicationOperatingSystemFingerprintData = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		applicationOperatingSystemFingerprintData.setDisplayName("applicationOperatingSystemFingerprintData");
		
		conflictResolutionOperatingSystemFingerprintData = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		conflictResolutionOperatingSystemFingerprintData.setDisplayName("conflictResolutionOperatingSystemFingerprintData");
		
		tcpServices = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		tcpServices.setDisplayName("tcpServices");
		
		udpServices = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		udpServices.setDisplayName("udpServices");
		
		hostNetworkProtocols = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		hostNetworkProtocols.setDisplayName("hostNetworkProtocols");
		
		hostTransportProtocols = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		hostTransportProtocols.setDisplayName("hostTransportProtocols");
		
		hostMACAddresses = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		hostMACAddresses.setDisplayName("hostMACAddresses");
		
		// Six fixed-width fields sit between the MAC address list and the client applications,
		// read with unsigned int, unsigned short and unsigned byte reads in exactly this order.
		lastSeenTimestamp = cursor.readUnsignedInt();
		
		hostType = cursor.readUnsignedInt();
		
		businessCriticality = cursor.readUnsignedShort();
		
		vlanId = cursor.readUnsignedShort();
		
		vlanType = cursor.readUnsignedByte();
		
		vlanPriority = cursor.readUnsignedByte();
		
		clientApplications = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		clientApplications.setDisplayName("clientApplications");
		
		// The string block is only a carrier: its text is copied out and the same local is reused
		// for notes, so no display name is set on either.
		StringDataBlock stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		netbiosName = stringData.getString();
		
		stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		notes = stringData.getString();
		
		// Three vulnerability lists follow the notes string, again in an order fixed only by these
		// calls.
		hostVulnerabilitiesRNA = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		hostVulnerabilitiesRNA.setDisplayName("hostVulnerabilitiesRNA");
		
		hostVulnerabilitiesNessus = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		hostVulnerabilitiesNessus.setDisplayName("hostVulnerabilitiesNessus");
		
		hostVulnerabilitiesThirdParty = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		hostVulnerabilitiesThirdParty.setDisplayName("hostVulnerabilitiesThirdParty");
		
		// The attribute list is the last item, so the cursor is left just past it for whatever the
		// caller reads next.
		attributes = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		attributes.setDisplayName("attributes");
		
		// The difference includes super.read and every nested block, so callers get the full size
		// of this block.
		return cursor.getBytesReadTotal() - bytesReadStart;
	}
	
	@Override public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		// Base parameters go in first, then this block's values; the keys repeat the display names
		// set in read.
		super.collectParameters(parameters);
		
		parameters.addChildElement("hostAddress", hostAddress);
		// hops, vlanType and vlanPriority go out as shorts, the 32-bit fields as longs and the
		// 16-bit fields as integers, matching the widths chosen for their fields.
		parameters.addShort("hops", hops);
		parameters.addChildElement("derivedOperatingSystemFingerprintData", derivedOperatingSystemFingerprintData);
		parameters.addChildElement("serverOperatingSystemFingerprintData", serverOperatingSystemFingerprintData);
		parameters.addChildElement("clientOperatingSystemFingerprintData", clientOperatingSystemFingerprintData);
		parameters.addChildElement("rnaNative1OperatingSystemFingerprintData", rnaNative1OperatingSystemFingerprintData);
		parameters.addChildElement("rnaNative2OperatingSystemFingerprintData", rnaNative2OperatingSystemFingerprintData);
		parameters.addChildElement("userOperatingSystemFingerprintData", userOperatingSystemFingerprintData);
		parameters.addChildElement("scannerOperatingSystemFingerprintData", scannerOperatingSystemFingerprintData);
		parameters.addChildElement("applicationOperatingSystemFingerprintData", applicationOperatingSystemFingerprintData);
		parameters.addChildElement("conflictResolutionOperatingSystemFingerprintData", conflictResolutionOperatingSystemFingerprintData);
		parameters.addChildElement("tcpServices", tcpServices);
		parameters.addChildElement("udpServices", udpServices);
		parameters.addChildElement("hostNetworkProtocols", hostNetworkProtocols);
		parameters.addChildElement("hostTransportProtocols", hostTransportProtocols);
		parameters.addChildElement("hostMACAddresses", hostMACAddresses);
		parameters.addLong("lastSeenTimestamp", lastSeenTimestamp);
		parameters.addLong("hostType", hostType);
		parameters.addInteger("businessCriticality", businessCriticality);
		parameters.addInteger("vlanId", vlanId);
		parameters.addShort("vlanType", vlanType);
		parameters.addShort("vlanPriority", vlanPriority);
		parameters.addChildElement("clientApplications", clientApplications);
		// netbiosName and notes are passed as plain strings, not child elements, because only
		// their text was kept.
		parameters.addString("netbiosName", netbiosName);
		parameters.addString("notes", notes);
		parameters.addChildElement("hostVulnerabilitiesRNA", hostVulnerabilitiesRNA);
		parameters.addChildElement("hostVulnerabilitiesNessus", hostVulnerabilitiesNessus);
		parameters.addChildElement("hostVulnerabilitiesThirdParty", hostVulnerabilitiesThirdParty);
		parameters.addChildElement("attributes", attributes);
	}
	
	// =====
	// GET
	// =====

	public IPAddress getHostAddress() {
		// Returns the stored IPAddress itself, so changes made through it are seen by this block
		// and by later collectParameters calls.
		return hostAddress;
	}

	public short getHops() {
		return hops;
	}

	/**
	 * Each getter hands back what read left in the field, which is null or zero before the first
	 * read.
	 */
	public GenericListDataBlock getDerivedOperatingSystemFingerprintData() {
		return derivedOperatingSystemFingerprintData;
	}

	public GenericListDataBlock getServerOperatingSystemFingerprintData() {
		return serverOperatingSystemFingerprintData;
	}

	public GenericListDataBlock getClientOperatingSystemFingerprintData() {
		return clientOperatingSystemFingerprintData;
	}

	public GenericListDataBlock getRnaNative1OperatingSystemFingerprintData() {
		return rnaNative1OperatingSystemFingerprintData;
	}

	public GenericListDataBlock getRnaNative2OperatingSystemFingerprintData() {
		return rnaNative2OperatingSystemFingerprintData;
	}

	public GenericListDataBlock getUserOperatingSystemFingerprintData() {
		return userOperatingSystemFingerprintData;
	}

	public GenericListDataBlock getScannerOperatingSystemFingerprintData() {
		return scannerOperatingSystemFingerprintData;
	}

	public GenericListDataBlock getApplicationOperatingSystemFingerprintData() {
		return applicationOperatingSystemFingerprintData;
	}

	public GenericListDataBlock getConflictResolutionOperatingSystemFingerprintData() {
		return conflictResolutionOperatingSystemFingerprintData;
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

	public int getBusinessCriticality() {
		return businessCriticality;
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

	public String getNotes() {
		return notes;
	}

	public GenericListDataBlock getHostVulnerabilitiesRNA() {
		return hostVulnerabilitiesRNA;
	}

	public GenericListDataBlock getHostVulnerabilitiesNessus() {
		return hostVulnerabilitiesNessus;
	}

	public GenericListDataBlock getHostVulnerabilitiesThirdParty() {
		return hostVulnerabilitiesThirdParty;
	}

	public ListDataBlock getAttributes() {
		return attributes;
	}
}
