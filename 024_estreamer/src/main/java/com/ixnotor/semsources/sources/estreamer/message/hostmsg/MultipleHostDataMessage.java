/*
 * Tags the contentless host data message with the multiple-host type; reading and parameter
 * collection come from its base.
 */
package com.ixnotor.semsources.sources.estreamer.message.hostmsg;

import com.ixnotor.semsources.sources.estreamer.message.EstreamerMessageType;

public class MultipleHostDataMessage extends HostDataMessageBase {

    @Override
    public EstreamerMessageType getMessageType() {
        return EstreamerMessageType.MULTIPLE_HOST_DATA_MESSAGE;
    }

}
