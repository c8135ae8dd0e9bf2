/* Stand-in for the host platform: its SNMP core, which holds the one snmp4j USM that every SNMP
 * provider adds its v3 users to. The USM is registered with snmp4j's SecurityModels, so each
 * Snmp session built on a plain transport decodes v3 messages with these users. */
package com.ixnotor.sem.util;

import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OctetString;

public class SNMPCore {
    private static USM usm;

    public static synchronized USM getUsm() {
        if (usm == null) {
            usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
            SecurityModels.getInstance().addSecurityModel(usm);
        }
        return usm;
    }
}
