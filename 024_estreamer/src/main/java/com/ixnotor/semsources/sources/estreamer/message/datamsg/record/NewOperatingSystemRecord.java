/*
 * Decodes a new operating system event as the inherited header followed by an OS fingerprint data
 * block, whose type RNADataBlockFactory determines from the stream. collectParameters adds the
 * inherited parameters first and then the fingerprint as the nested child osFingerprint.
 * getOSFingerprint hands back the same object, so callers see null until read has run.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * An operation system data record that wraps an
 * {@link IRNADataBlock}
 * object.
 */
public class NewOperatingSystemRecord extends RNADataMessageRecord {

    /** OS fingerprint. */
    private IRNADataBlock osFingerprint = null;

    /** {@inheritDoc} */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.NEW_OS_EVENT;
    }

    /** {@inheritDoc} */
    @Override
    public long read(final DataStreamCursor cursor) throws Exception {
        // Taken before super.read, so the returned count spans both the header and the fingerprint
        // block.
        final long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        this.osFingerprint = RNADataBlockFactory.createDataBlock(cursor);
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /** {@inheritDoc} */
    @Override
    public void collectParameters(final IParameterMap collector) throws NoTranslationAvailableException {
        super.collectParameters(collector);
        collector.addChildElement("osFingerprint", this.osFingerprint);
    }

    /**
     * Getter method for the osFingerprint.
     *
     * @return the osFingerprint.
     */
    public IRNADataBlock getOSFingerprint() {
        return this.osFingerprint;
    }

}
