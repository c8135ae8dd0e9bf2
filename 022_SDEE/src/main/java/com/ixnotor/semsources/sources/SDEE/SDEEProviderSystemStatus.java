/*
 * Buffers the SDEE provider's status lines and copies them into the framework's status object only
 * when needed. The constructor seeds one entry for each of three line items. updateStatusItem
 * replaces an entry and marks the buffer dirty when the value differs, and updateStatusObject
 * rewrites the target status from the buffer.
 */
package com.ixnotor.semsources.sources.SDEE;

import com.ixnotor.frameworks.util.Pair;
import com.ixnotor.semsources.sources.base.status.IProviderSystemStatus;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.util.Map;
import java.util.TreeMap;

public class SDEEProviderSystemStatus {

    /**
     * Starts dirty so that the first updateStatusObject call always publishes the seeded lines.
     */
    private boolean isDirty = true;
    private Map<ProviderSystemStatusLineItem, Pair<StatusType, String>> mapItems
        = new TreeMap<ProviderSystemStatusLineItem, Pair<StatusType, String>>();

    public SDEEProviderSystemStatus() {
        mapItems
            .put(
                ProviderSystemStatusLineItem.CONNECTION_STATUS,
                new Pair<StatusType, String>(StatusType.INFO, "Offline"));

        mapItems
            .put(
                ProviderSystemStatusLineItem.COLLECTION_METHOD,
                new Pair<StatusType, String>(StatusType.INFO, ProviderSystemStatusLineItem.MSG_COLLECTION_METHOD_NA));

        mapItems
            .put(
                ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS,
                new Pair<StatusType, String>(StatusType.INFO, ProviderSystemStatusLineItem.MSG_COLLECTION_METHOD_NA));
    }

    public void updateStatusObject(IProviderSystemStatus status) {

        // The status is also rewritten when something else has emptied the target, even if nothing
        // changed here. Each line is rendered as label and message, for example Connection Status:
        // Offline.
        if (isDirty || (status.getEntries().isEmpty() && !mapItems.isEmpty())) {
            Pair<StatusType, String> val = null;
            status.reset();
            for (ProviderSystemStatusLineItem item : mapItems.keySet()) {
                val = mapItems.get(item);
                status.addStatus(val.getFirst(), item.getText() + ": " + val.getSecond());
            }
            isDirty = false;
        }

    }

    public void updateStatusItem(ProviderSystemStatusLineItem item, StatusType newType, String newMessage) {
        // The item must be one of the three seeded keys, because NONE has no entry.
        Pair<StatusType, String> valOld = mapItems.get(item);
        Pair<StatusType, String> valNew = new Pair<StatusType, String>(newType, newMessage);
        // Relies on Pair equality, so repeating the same type and message does not force a
        // rewrite.
        if (!valOld.equals(valNew)) {
            mapItems.put(item, valNew);
            isDirty = true;
        }
    }
}
