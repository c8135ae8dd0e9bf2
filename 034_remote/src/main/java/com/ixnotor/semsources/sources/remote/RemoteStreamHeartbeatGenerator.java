/*
 * Heartbeat generator that keeps no state: update always returns true, and the passive wait
 * interval is fixed at 2000.
 */
package com.ixnotor.semsources.sources.remote;

import com.ixnotor.semsources.sources.base.IHeartbeatGenerator;

public class RemoteStreamHeartbeatGenerator implements IHeartbeatGenerator {

    protected static final int PROCESS_CHECK_INTERVAL = 2000;

    public int getPassiveWaitInterval() {
        return PROCESS_CHECK_INTERVAL;
    }

    public boolean update() {
        return true;
    }
}
