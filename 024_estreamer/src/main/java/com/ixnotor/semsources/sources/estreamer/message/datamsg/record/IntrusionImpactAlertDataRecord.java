package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.exception.PartialElementReadException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.IRNADataBlock;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock.RNADataBlockFactory;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * A data record that wraps an
 * {@link IRNADataBlock}
 * object.
 */
public class IntrusionImpactAlertDataRecord extends DataMessageRecordBase {

    /**
     * The data block.
     */
    private IRNADataBlock impactAlertData;

    /** if the marker extends beyond the expected bytes read in the section, this data contains
     * any "spare" bytes to be forwarded to move to the next valid record.
     * This means *all* of the data has been read from the stream. */
    private byte[] extraDataToFence;

    /** {@inheritDoc} */
    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.IPS_IMPACT_ALERT;
    }

    /** {@inheritDoc} */
    @Override
    public long read(final DataStreamCursor cursor) throws Exception {
        final long bytesReadStart = cursor.getBytesReadTotal();
        // The base header is read first; the factory then reads the next data block from the
        // cursor and returns whatever IRNADataBlock it builds.
        super.read(cursor);
        this.impactAlertData = RNADataBlockFactory.createDataBlock(cursor);
        // Leftover bytes up to the fence are drained so the next record starts on it; above 32768
        // bytes the record is rejected with PartialElementReadException, which also keeps the int
        // cast in range.
        if (cursor.getBytesUntilFenceHit() > 0) {
            final Long bytesTillFence = new Long(cursor.getBytesUntilFenceHit());
            if (bytesTillFence > 32768L) {
                throw new PartialElementReadException(
                                "Extra Data until fence is invalid size: " + bytesTillFence);
            }
            this.extraDataToFence = new byte[(int) (long) bytesTillFence];
            cursor.read(this.extraDataToFence);
            // Logged at warn on every drain, not only when debug is enabled.
            getLogger().warn("bytes remaining until fence hit: " + bytesTillFence);
        }
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    /** {@inheritDoc} */
    @Override
    public void collectParameters(final IParameterMap collector) throws NoTranslationAvailableException {
        super.collectParameters(collector);
        collector.addChildElement("impactAlertData", this.impactAlertData);
    }

    /**
     * Getter method for the impactAlertData.
     * @return the impactAlertData.
     */
    public IRNADataBlock getImpactAlertData() {
        return impactAlertData;
    }
}
