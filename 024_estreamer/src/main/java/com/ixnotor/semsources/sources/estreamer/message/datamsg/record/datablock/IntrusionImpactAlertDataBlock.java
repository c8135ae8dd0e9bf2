/*
 * Decodes an impact alert block in a fixed sequence. It reads three unsigned 32-bit fields for
 * engine id, event id and event second, then one unsigned byte of impact. Then come a source and a
 * destination IPAddress, and finally a nested string block holding the description.
 * collectParameters sends the engine id as a reference to detection engine metadata, the two
 * addresses as named child elements and the other fields as plain values.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

/**
 * An impact alert: engine, event, impact flags, the two addresses and a description.
 */
public class IntrusionImpactAlertDataBlock extends RNADataBlockBase {

    private long detectionEngineId;
    private long eventId;
    private long eventSecond;
    /**
     * Holds an unsigned byte, 0 to 255, which Java's signed byte cannot hold, hence short.
     */
    private short impact;
    private IPAddress sourceAddress;
    private IPAddress destinationAddress;
    private String description;

    @Override
    public RNADataBlockType getDataBlockType() {
        return RNADataBlockType.IDS_IMPACT_ALERT;
    }

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        detectionEngineId = cursor.readUnsignedInt();
        eventId = cursor.readUnsignedInt();
        eventSecond = cursor.readUnsignedInt();
        impact = cursor.readUnsignedByte();
        sourceAddress = new IPAddress();
        sourceAddress.read(cursor);
        sourceAddress.setDisplayName("sourceAddress");
        destinationAddress = new IPAddress();
        destinationAddress.read(cursor);
        destinationAddress.setDisplayName("destinationAddress");
        // The description arrives as its own nested block, which the factory reads in full. The
        // cast throws ClassCastException if that block is not a string block. Only the text is
        // kept, not the block.
        description = ((StringDataBlock) RNADataBlockFactory.createDataBlock(cursor)).getString();
        return cursor.getBytesReadTotal() - bytesReadStart;
    }

    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        super.collectParameters(parameters);
        parameters.addReference("detectionEngine", detectionEngineId, DataMessageRecordType.DETECTION_ENGINE_METADATA);
        parameters.addLong("eventId", eventId);
        parameters.addLong("eventSecond", eventSecond);
        parameters.addShort("impact", impact);
        parameters.addChildElement("sourceAddress", sourceAddress);
        parameters.addChildElement("destinationAddress", destinationAddress);
        parameters.addString("description", description);
    }
}
