package com.ixnotor.semsources.sources.remote;

import com.ixnotor.frameworks.util.Pair;
import com.ixnotor.semsources.sources.base.status.IProviderSystemStatus;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.util.Map;
import java.util.TreeMap;

/**
 * This object is used internam by the RemoteStreamProvider to update the status table.
 * 
 * This object represents the current status for any RemoteStreamProvider.
 */
public class RemoteStreamProviderSystemStatus implements IRemoteStreamProviderSystemStatus {

    /**
     * Whether the CURRENT state of the mapItems has not yet been broadcast to the server
     */
    private boolean bIsDirty = true;
    
    /**
     * The contents of the status table, each row represented by the ProviderSystemStatusLineItem and and
     * the current StatusType and text
     */
    private Map<ProviderSystemStatusLineItem, Pair<StatusType, String>> mapItems 
        = new TreeMap<ProviderSystemStatusLineItem, Pair<StatusType, String>>();

    /**
     * These three rows are the only items updateStatusItem can change. Any other item has no
     * stored pair, and valOld.equals then throws NullPointerException.
     */
    public RemoteStreamProviderSystemStatus() {
        mapItems.put(ProviderSystemStatusLineItem.AUTHENTICATION_STATUS, new Pair<StatusType, String>(StatusType.INFO, "Offline"));
        mapItems.put(ProviderSystemStatusLineItem.FILE_TRANSFER_STATUS, new Pair<StatusType, String>(StatusType.INFO, "N/A"));
        mapItems.put(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, new Pair<StatusType, String>(StatusType.INFO, "N/A"));
    }

    @Override
    public void updateStatusObject(IProviderSystemStatus status)
    {
        /**
         * Broadcast the contents of the status table IFF:
         * 1. A newer version exists in the cache
         * 2. The supplied IProviderSystemStatus instance is empty and the current status table has any entries of any status
         */
        if ( this.bIsDirty || status.getEntries().isEmpty() && !this.mapItems.isEmpty() ) {
            // bIsDirty starts true, so the first call always pushes the table. The TreeMap keeps
            // rows in key order on every push.
            Pair<StatusType, String> val = null;
            // The reset also wipes entries added directly to the system status, such as
            // "Initialization complete".
            status.reset();
            for (ProviderSystemStatusLineItem item : this.mapItems.keySet()) {
                val = this.mapItems.get(item);
                status.addStatus(val.getFirst(), item.getText() + ": " + val.getSecond());
            }
            this.bIsDirty = false;
        }
    }

    @Override
    public void updateStatusItem(ProviderSystemStatusLineItem item, StatusType newType, String newMessage) {
        // If we have received a message with the same status type and 
        // message as is already in the cache, just ignore it
        Pair<StatusType, String> valOld = mapItems.get(item);
        Pair<StatusType, String> valNew = new Pair<StatusType, String>(newType, newMessage);
        if (!valOld.equals(valNew)) {
            this.mapItems.put(item, valNew);
            bIsDirty = true;
        }
    }

}
