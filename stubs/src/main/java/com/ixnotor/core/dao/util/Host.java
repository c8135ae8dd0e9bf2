/* Stand-in for the host platform: its network host value (an address read from raw bytes). */
package com.ixnotor.core.dao.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Host {
    private final InetAddress address;

    private Host(InetAddress address) {
        this.address = address;
    }

    public static Host fromBytes(byte[] addr) throws UnknownHostException {
        return new Host(InetAddress.getByAddress(addr));
    }

    @Override
    public String toString() {
        return address.getHostAddress();
    }
}
