/*
 * Parses a full service subtype block from the event stream and exposes its values as named
 * parameters. read lets the base class consume its part first, then takes five nested blocks from
 * RNADataBlockFactory in a fixed order: three string blocks for name, vendor and version, then two
 * generic lists of host vulnerabilities. collectParameters emits the same values under fixed
 * names, so read must run first or the emitted values are null.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/** 
 * An <strong>Full Service Subtype</strong> datablock, retrieved from an event data message.
 * 
 * 
 * {@link GenericListDataBlock}
 * {@link StringDataBlock}
 */
public class FullServiceSubtypeDataBlock extends RNADataBlockBase {

	private String serviceSubtypeName;
	private String serviceSubtypeVendor;
	private String serviceSubtypeVersion;
	/**
	 * Both vulnerability lists stay null until read succeeds, and read gives each one its field
	 * name as a display name before collectParameters emits it.
	 */
	private GenericListDataBlock hostVulnerabilitiesRNA;
	private GenericListDataBlock hostVulnerabilitiesNessus;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RNADataBlockType getDataBlockType() {
		return RNADataBlockType.FULL_SERVICE_SUBTYPE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long read(DataStreamCursor cursor) throws Exception {
		long bytesReadStart = cursor.getBytesReadTotal();
		// Base fields come first in the stream, so super.read must run before any nested block is
		// created from the same cursor.
		super.read(cursor);
		StringDataBlock stringData;
		// Each cast assumes the factory built a StringDataBlock here; a different block type at
		// this position throws ClassCastException, and the fields read after it keep their old
		// values.
		stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		serviceSubtypeName = stringData.getString();
		stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		serviceSubtypeVendor = stringData.getString();
		stringData = (StringDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		serviceSubtypeVersion = stringData.getString();
		hostVulnerabilitiesRNA = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		hostVulnerabilitiesRNA.setDisplayName("hostVulnerabilitiesRNA");
		hostVulnerabilitiesNessus = (GenericListDataBlock) RNADataBlockFactory.createDataBlock(cursor);
		hostVulnerabilitiesNessus.setDisplayName("hostVulnerabilitiesNessus");
		// The start total was taken before super.read, so the returned count covers the base part
		// and every nested block.
		return cursor.getBytesReadTotal() - bytesReadStart;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		super.collectParameters(parameters);
		
		parameters.addString("serviceSubtypeName", serviceSubtypeName);
		parameters.addString("serviceSubtypeVendor", serviceSubtypeVendor);
		parameters.addString("serviceSubtypeVersion", serviceSubtypeVersion);
		parameters.addChildElement("hostVulnerabilitiesRNA", hostVulnerabilitiesRNA);
		parameters.addChildElement("hostVulnerabilitiesNessus", hostVulnerabilitiesNessus);
	}

	/**
	 * Gets the service subtype name
	 * @return the service subtype name
	 */
	public String getServiceSubtypeName()  {
		return serviceSubtypeName;
	}

	public String getServiceSubtypeVendor() {
		return serviceSubtypeVendor;
	}
	
	public String getServiceSubtypeVersion() {
		return serviceSubtypeVersion;
	}
	
	/**
	 * Gets the service subtype hostVulnerabilities
	 * @return the service subtype hostVulnerabilities
	 */
	public GenericListDataBlock getHostVulnerabilitiesRNA() {
		return hostVulnerabilitiesRNA;
	}

	
	public GenericListDataBlock getHostVulnerabilitiesNessus() {
		return hostVulnerabilitiesNessus;
	}
	
	
}
