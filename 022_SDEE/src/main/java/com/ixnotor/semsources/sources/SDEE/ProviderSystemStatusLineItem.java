/*
 * Lists the labelled lines of an SDEE provider's status display, each with the label text shown
 * before its message. It also holds the message strings that fill those lines.
 */
package com.ixnotor.semsources.sources.SDEE;

public enum ProviderSystemStatusLineItem {
    /**
     * Declaration order matters because SDEEProviderSystemStatus keeps items in a TreeMap, so the
     * status lines come out in this order.
     */
    NONE("Unknown"),
    CONNECTION_STATUS("Connection Status"),
    COLLECTION_METHOD("Collection Method"),
    EVENT_COLLECTION_STATUS("Event Collection Status");

    public static final String MSG_COLLECTION_METHOD_SUBSCRIPTION ="Subscription";
    public static final String MSG_COLLECTION_METHOD_POLL ="Poll";
    public static final String MSG_COLLECTION_METHOD_NA ="N/A";

    public static final String MSG_CONNECTION_STATUS_CONNECTED ="Connected";
    public static final String MSG_CONNECTION_STATUS_ERROR_RETRY ="Network/Login error (retrying)";

    public static final String MSG_COLLECTION_STATUS_NO_EVENTS_AVAILABLE ="No events available";
    public static final String MSG_COLLECTION_STATUS_COLLECTING_EVENTS ="Collecting events";
    public static final String MSG_COLLECTION_STATUS_COLLECTION_ERROR ="Problem gathering/parsing events";

    private String strText = null;

    ProviderSystemStatusLineItem(String _strText) {
        strText = _strText;
    }

    public String getText() {
        return strText;
    }

    /**
     * Looks up an item by an exact, case-sensitive label match, and unknown or null text returns
     * NONE rather than failing.
     */
    public static ProviderSystemStatusLineItem getType(String _strText) {
        for (ProviderSystemStatusLineItem theItem : ProviderSystemStatusLineItem.values()) {
            if (theItem.getText().equals(_strText)) {
                return theItem;
            }
        }

        return NONE;
    }
}
