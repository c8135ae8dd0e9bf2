package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

/** 
 * An <strong>List</strong> datablock, retrieved from an event data message.
 * 
 * This list contains generic datablocks
 * 
 * 
 * {@link RNADataBlockBase}
 * {@link ListDataBlock}
 */
public class GenericListDataBlock extends ListDataBlock {
	
	/**
	 * Class Constructor
	 */
	public GenericListDataBlock() {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public RNADataBlockType getDataBlockType() {
		// This is the only override, so reading and parameter collection come unchanged from
		// ListDataBlock. Only the reported type tag differs.
		return RNADataBlockType.GENERIC_LIST;
	}

	
}
