/*
 * Decodes a managed device metadata record into a device id and name and exposes them as
 * parameters. read consumes the base header, then an unsigned 32-bit id and a name with a 32-bit
 * length prefix. It then reads off any bytes left before the cursor's fence, rejecting more than
 * 32768. collectParameters emits the header, the id and the name, and getParameterId keys the
 * record by the id.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.exception.PartialElementReadException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordBase;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterId;

public class ManagedDeviceMetadataRecord extends DataMessageRecordBase implements IMetadataRecord  {

    private long managedDeviceId;
    private String managedDeviceName;
    private byte[] extraDataToFence;

    @Override
    public DataMessageRecordType getType() {
        return DataMessageRecordType.MANAGED_DEVICE_METADATA;
    }

    @Override
    public MetadataParameterId getParameterId() {
        // The device id alone forms the metadata key.
        return new MetadataParameterId("managedDeviceId", managedDeviceId);
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        long len = 0;

        // read the standard record header
        super.read(cursor);

        // Read right after the header, as an unsigned 32-bit value kept in a long.
        managedDeviceId = cursor.readUnsignedInt();
        // The 32-bit length prefix here differs from the 16-bit prefixes used by other records.
        len = cursor.readUnsignedInt();
        managedDeviceName = readRawString(cursor, len);

        // Consumes trailing bytes so the cursor stops at the fence. For example, 6 remaining bytes
        // are read and discarded into extraDataToFence, while 50000 throws
        // PartialElementReadException. The cap also keeps the int array size valid.
        if (cursor.getBytesUntilFenceHit() > 0) {
            Long bytesTillFence = new Long(cursor.getBytesUntilFenceHit());
            if (bytesTillFence > 32768) {
                throw new PartialElementReadException(
                        "Extra Data until fence is invalid size: " + bytesTillFence);
            }
            extraDataToFence = new byte[bytesTillFence.intValue()];
            cursor.read(extraDataToFence);

            if (getLogger().isDebugEnabled()) {
                getLogger().debug("bytes remaining until fence hit: " + bytesTillFence);
            }
        }

        // The result counts the header, the id, the length, the name and any fence bytes.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        // write the standard header properties
        super.collectParameters(parameters);

        parameters.addLong("managedDeviceId", managedDeviceId);
        // The device name is published under the generic key name, not managedDeviceName.
        parameters.addString("name", managedDeviceName);
    }

    public long getManagedDeviceId() {
        return managedDeviceId;
    }

    public String getManagedDeviceName() {
        return managedDeviceName;
    }

}
