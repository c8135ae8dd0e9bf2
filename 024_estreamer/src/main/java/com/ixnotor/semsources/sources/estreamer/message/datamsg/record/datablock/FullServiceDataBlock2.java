/*
 * Decodes a host service block in which the service details arrive as four nested information
 * lists, followed by a confidence value, a banner blob, two vulnerability lists and a subtype
 * list. read takes them in that fixed order after the base header, pulling each nested block
 * through RNADataBlockFactory from the shared cursor, and returns the number of bytes consumed.
 * collectParameters then emits every value as a plain number or a child element under its field
 * name. read must run before collectParameters or any getter.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * Fields stay null or zero until read fills them, and each call to read assigns all of them again.
 */
public class FullServiceDataBlock2 extends RNADataBlockBase {
		
	/**
	 * Unsigned 16-bit port, 0 to 65535, held in int.
	 */
	private int port;
	/**
	 * Unsigned 32-bit count held in long so values above 2147483647 stay positive.
	 */
	private long hits;
	
	/**
	 * The four information lists are read back to back, so their position on the wire alone
	 * decides which field gets which list.
	 */
	private GenericListDataBlock serviceInformationRNA;
	private GenericListDataBlock serviceInformationUser;
	private GenericListDataBlock serviceInformationScanner;
	private GenericListDataBlock serviceInformationApplication;
	private long confidence;
	
	private BLOBDataBlock bannerData;
	
	private GenericListDataBlock hostVulnerabilitiesRNA;
	private GenericListDataBlock hostVulnerabilitiesNessus;
	
	private ListDataBlock fullServiceSubtypes;
	
	@Override
	public RNADataBlockType getDataBlockType() {
		return RNADataBlockType.FULL_HOST_SERVICE2;
	}
	
	/**
	 * Read this data block instance from a data stream.
	 */
	@Override public long read(DataStreamCursor cursor) throws Exception {
		// Captured before super.read so the result covers the base header; 500 before and 620
		// after returns 120.
		long bytesReadStart = cursor.getBytesReadTotal();
		super.read(cursor);
		
		port = cursor.readUnsignedShort();
		hits = cursor.readUnsignedInt();
		
		// Each factory call consumes one whole nested block, and the cast throws
		// ClassCastException if that block is of another type.
		serviceInformationRNA = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		serviceInformationRNA.setDisplayName("serviceInformationRNA");
		
		serviceInformationUser = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		serviceInformationUser.setDisplayName("serviceInformationUser");
		
		serviceInformationScanner = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		serviceInformationScanner.setDisplayName("serviceInformationScanner");
		
		serviceInformationApplication = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		serviceInformationApplication.setDisplayName("serviceInformationApplication");
		
		// confidence sits between the information lists and the banner, so it must be read at
		// exactly this point.
		confidence = cursor.readUnsignedInt();
		
		bannerData = (BLOBDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		bannerData.setDisplayName("bannerData");
		
		hostVulnerabilitiesRNA = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		hostVulnerabilitiesRNA.setDisplayName("hostVulnerabilitiesRNA");
		
		hostVulnerabilitiesNessus = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		hostVulnerabilitiesNessus.setDisplayName("hostVulnerabilitiesNessus");
		
		// The subtype list is the last item, leaving the cursor just past this block.
		fullServiceSubtypes = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		fullServiceSubtypes.setDisplayName("fullServiceSubtypes");
		
		return cursor.getBytesReadTotal() - bytesReadStart;
	}
	
	@Override public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		super.collectParameters(parameters);
		
		// No value here is emitted as a reference; numbers go out as integers or longs and nested
		// blocks as child elements.
		parameters.addInteger("port", port);
		parameters.addLong("hits", hits);
		parameters.addChildElement("serviceInformationRNA", serviceInformationRNA);
		parameters.addChildElement("serviceInformationUser", serviceInformationUser);
		parameters.addChildElement("serviceInformationScanner", serviceInformationScanner);
		parameters.addChildElement("serviceInformationApplication", serviceInformationApplication);
		parameters.addLong("confidence", confidence);
		parameters.addChildElement("bannerData", bannerData);
		parameters.addChildElement("hostVulnerabilitiesRNA", hostVulnerabilitiesRNA);
		parameters.addChildElement("hostVulnerabilitiesNessus", hostVulnerabilitiesNessus);
		parameters.addChildElement("fullServiceSubtypes", fullServiceSubtypes);
	}
	
	// =====
	// GET
	// =====

	public int getPort() {
		return port;
	}

	public long getHits() {
		return hits;
	}

	public long getConfidence() {
		return confidence;
	}

	public BLOBDataBlock getBannerData() {
		return bannerData;
	}

	public GenericListDataBlock getHostVulnerabilitiesRNA() {
		return hostVulnerabilitiesRNA;
	}

	public GenericListDataBlock getHostVulnerabilitiesNessus() {
		return hostVulnerabilitiesNessus;
	}

	public ListDataBlock getFullServiceSubtypes() {
		return fullServiceSubtypes;
	}

	/**
	 * These getters sit last in the class, but only the order of calls in read decides the wire
	 * order.
	 */
	public GenericListDataBlock getServiceInformationRNA() {
		return serviceInformationRNA;
	}

	public GenericListDataBlock getServiceInformationUser() {
		return serviceInformationUser;
	}

	public GenericListDataBlock getServiceInformationScanner() {
		return serviceInformationScanner;
	}

	public GenericListDataBlock getServiceInformationApplication() {
		return serviceInformationApplication;
	}
}
