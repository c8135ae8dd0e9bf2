/*
 * Tags the contentless host data message with the single-host type; reading and parameter
 * collection come from its base.
 */
package com.ixnotor.semsources.sources.estreamer.message.hostmsg;

import com.ixnotor.semsources.sources.estreamer.message.EstreamerMessageType;

public class SingleHostDataMessage extends HostDataMessageBase {

    @Override
    public EstreamerMessageType getMessageType() {
        return EstreamerMessageType.SINGLE_HOST_DATA_MESSAGE;
    }

}
