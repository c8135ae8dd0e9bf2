/*
 * Decodes one host service block: a port, a hit count, a service id, vendor, product and version
 * strings, four more unsigned 32-bit values, a banner blob, two vulnerability lists and a subtype
 * list, read in that fixed order after the base header. read pulls the nested blocks through
 * RNADataBlockFactory from the shared cursor and returns how many bytes it consumed.
 * collectParameters then emits them, passing serviceId, sourceType and sourceId as references tied
 * to metadata record types rather than plain numbers. read must run before collectParameters or
 * any getter.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class FullServiceDataBlock extends RNADataBlockBase {
		
	/**
	 * Unsigned 16-bit port, 0 to 65535, held in int.
	 */
	private int port;
	/**
	 * Unsigned 32-bit values are held in long so values above 2147483647 stay positive.
	 */
	private long hits;
	private long serviceId;
	private String serviceVendorName;
	private String serviceProductName;
	private String serviceVersion;
	private long confidence;
	private long lastUsed;
	private long sourceType;
	private long sourceId;
	
	private BLOBDataBlock bannerData;
	
	private GenericListDataBlock hostVulnerabilitiesRNA;
	private GenericListDataBlock hostVulnerabilitiesNessus;
	
	private ListDataBlock fullServiceSubtypes;
	
	@Override
	public RNADataBlockType getDataBlockType() {
		return RNADataBlockType.FULL_HOST_SERVICE;
	}
	
	/**
	 * Read this data block instance from a data stream.
	 */
	@Override public long read(DataStreamCursor cursor) throws Exception {
		// Taken before super.read so the returned count includes the base header.
		long bytesReadStart = cursor.getBytesReadTotal();
		super.read(cursor);
		
		port = cursor.readUnsignedShort();
		hits = cursor.readUnsignedInt();
		serviceId = cursor.readUnsignedInt();
		
		// Each string block is read only for its text, and the same local is reused for the next
		// two strings.
		StringDataBlock stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		serviceVendorName = stringData.getString();
		
		stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		serviceProductName = stringData.getString();
		
		stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		serviceVersion = stringData.getString();
		
		// These four unsigned 32-bit values follow the version string directly, so they must be
		// read exactly here.
		confidence = cursor.readUnsignedInt();
		lastUsed = cursor.readUnsignedInt();
		sourceType = cursor.readUnsignedInt();
		sourceId = cursor.readUnsignedInt();
		
		// The cast throws if the block at this position is not a BLOBDataBlock, and the exception
		// leaves the later fields unset.
		bannerData = (BLOBDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		bannerData.setDisplayName("bannerData");
		
		hostVulnerabilitiesRNA = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		hostVulnerabilitiesRNA.setDisplayName("hostVulnerabilitiesRNA");
		
		hostVulnerabilitiesNessus = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		hostVulnerabilitiesNessus.setDisplayName("hostVulnerabilitiesNessus");
		
		// The subtype list is the last item, so the cursor ends just past it.
		fullServiceSubtypes = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
		fullServiceSubtypes.setDisplayName("fullServiceSubtypes");
		
		return cursor.getBytesReadTotal() - bytesReadStart;
	}
	
	@Override public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		super.collectParameters(parameters);
		
		parameters.addInteger("port", port);
		parameters.addLong("hits", hits);
		// The id goes out as a reference paired with the record type it points to, under the key
		// service rather than serviceId.
		parameters.addReference("service", serviceId, DataMessageRecordType.RNA_SERVICE_METADATA);
		parameters.addString("serviceVendorName", serviceVendorName);
		parameters.addString("serviceProductName", serviceProductName);
		parameters.addString("serviceVersion", serviceVersion);
		parameters.addLong("confidence", confidence);
		parameters.addLong("lastUsed", lastUsed);
		// sourceType and sourceId are emitted the same way, under the keys sourceType and source.
		parameters.addReference("sourceType", sourceType, DataMessageRecordType.SOURCE_TYPE_METADATA);
		parameters.addReference("source", sourceId, DataMessageRecordType.SOURCE_APPLICATION_METADATA);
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

	/**
	 * Returns the raw numeric id, not the reference built in collectParameters.
	 */
	public long getServiceId() {
		return serviceId;
	}

	public String getServiceVendorName() {
		return serviceVendorName;
	}

	public String getServiceProductName() {
		return serviceProductName;
	}

	public String getServiceVersion() {
		return serviceVersion;
	}

	public long getConfidence() {
		return confidence;
	}

	public long getLastUsed() {
		return lastUsed;
	}

	public long getSourceType() {
		return sourceType;
	}

	public long getSourceId() {
		return sourceId;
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
}
