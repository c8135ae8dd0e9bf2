/*
 * Reads an IPv4 address as four bytes following the base entity fields, keeps it as a Host and
 * reports it as one unnamed string parameter.
 */
package com.ixnotor.semsources.sources.estreamer.message.misc;

import com.ixnotor.core.dao.util.Host;
import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerEntity;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class IPAddress extends EstreamerEntity {

    private Host address;

    @Override
    public long read(DataStreamCursor cursor) throws Exception {
        // The count returned is the cursor total after reading minus the total before, so it also
        // covers whatever super.read consumed.
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        byte[] addr = new byte[4];
        for (int i = 0; i < addr.length; i++) {
            addr[i] = cursor.readByte();
        }

        address = Host.fromBytes(addr);

        return cursor.getBytesReadTotal() - bytesReadStart;
    }
    
    @Override
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
        // With an empty name, BasicParameterMap stores the value under the enclosing child prefix
        // itself, or under an empty key at top level.
        parameters.addString("", address.toString());
    }
    
    public Host getAddress() {
        return address;
    }

}
