/*
 * Lists the states a tail source can report, each pairing a readable message with a StatusType
 * severity that getStatus and getType return.
 */
package com.ixnotor.semsources.sources.smbtail;

import com.ixnotor.semsources.sources.base.status.StatusType;

public enum TailStatus {

    /*
     * posted information
     */
    PENDING         ("Awaiting initial tail", StatusType.INFO),
    RUNNING         ("Tailing file", StatusType.INFO),
    DISCONNECTED_ATTEMPTING_RECONNECT("Error during tail... attempting reconnect", StatusType.WARN),
    INITIAL_CONNECTION_FAILED("Error during initialization", StatusType.ERROR),
    AUTHENTICATION_FAILED("Authentication failed", StatusType.ERROR),
    /**
     * Reported at WARN rather than ERROR, since tailing goes on for the files that could be read.
     */
    RUNNING_WITH_WARN    ("Some files were inaccessible or did not exist, continuing", StatusType.WARN),
    UNKNOWN_STATUS("Status is currently unknown", StatusType.INFO);

              /**
               * Both fields are set only by the private constructor and never reassigned.
               */
              private String     status;
              private StatusType type;

    /**
     * @param status
     * @param type
     */
    private TailStatus (String status, StatusType type) {
        this.status = status;
        this.type = type;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return the type
     */
    public StatusType getType() {
        return type;
    }
}
