/*
 * Turns event data messages into one line of tab-separated key=value pairs. Metadata records
 * produce no output; they are stored in a MetadataCache, and every parameter map is built over
 * that same cache, so one builder must be kept for a whole stream. Records after the metadata can
 * then draw on what was cached. Non-event messages and metadata records return null, which the
 * caller treats as nothing to post.
 */
package com.ixnotor.semsources.sources.estreamer.source;

import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerMessageType;
import com.ixnotor.semsources.sources.estreamer.message.IEstreamerMessage;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.EventDataMessage;
import com.ixnotor.semsources.sources.estreamer.util.IMetadataCache;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;
import com.ixnotor.semsources.sources.estreamer.util.MetadataCache;
import com.ixnotor.semsources.sources.estreamer.util.MetadataParameterMap;

import java.util.Iterator;
import java.util.Map;

public class PayloadBuilder {

    /**
     * Shared by every map from createParameterMap and filled by metadata records.
     */
    private IMetadataCache cache = new MetadataCache();

    public PayloadBuilder() {
    }

    protected IParameterMap createParameterMap(EventDataMessage message) {
        // Each call gets a fresh map over the shared cache; the message argument is not used.
        return new MetadataParameterMap(cache);
    }

    public String buildPayloadFromMessage(String hostname, IEstreamerMessage message) {
        StringBuffer buf = null;

        if (message.getMessageType() == EstreamerMessageType.EVENT_DATA_MESSAGE) {
            // The cast relies on the type check above.
            EventDataMessage msg = (EventDataMessage) message;

            if (msg.getRecordType().isMetadataRecordType()) {
                // Squirrel away the metadata...
                cache.cacheMetadataInfo(msg);
            }
            else {
                IParameterMap params = createParameterMap(msg);
                Map.Entry<String, Object> ent = null;

                try {
                    msg.collectParameters(params);
                } catch (NoTranslationAvailableException e) {
                    // Whatever parameters were collected are still used
                }

                // Example with host "dc1", time 1000 and one parameter a=5:
                // "DeviceType=Estreamer", "DeviceAddress=dc1", "CurrentTime=1000", "a=5", joined
                // by tabs.
                buf = new StringBuffer();
                buf.append("DeviceType=Estreamer\tDeviceAddress=");
                buf.append(hostname);
                buf.append("\tCurrentTime=");
                buf.append(Long.toString(System.currentTimeMillis()));

                // Parameters follow the fixed fields, in the order the map iterates them.
                Iterator<Map.Entry<String, Object>> iter = params.iterate();

                while (iter.hasNext()) {
                    ent = iter.next();
                    buf.append("\t");
                    buf.append(ent.getKey());
                    buf.append("=");
                    buf.append(ent.getValue().toString());
                }
            }
        }

        // Null unless an event data record that is not metadata was formatted.
        return (buf == null ? null : buf.toString());
    }
}
