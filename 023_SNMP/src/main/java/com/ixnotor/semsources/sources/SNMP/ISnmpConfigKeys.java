/*
 * Defines the parameter keys for an SNMP source: listen port, SNMPv3 user and protocol/password
 * settings, community string, and the OID-output flag.
 */
package com.ixnotor.semsources.sources.SNMP;

public interface ISnmpConfigKeys {

	static final String LISTEN_PORT = "listenPort",
	// V3 Authentication
	AUTHENTICATION_PROTOCOL = "authenticationProtocol",
	AUTHENTICATION_PASSWORD = "authenticationPassword",
	// V3 Encryption
	DECRYPTION_PROTOCOL = "decryptionProtocol",
	DECRYPTION_PASSWORD = "decryptionPassword",
	COMMUNITY_STRING = "communityString",
	USER = "user",

	INCLUDE_OIDS = "includeOIDs";
	
}
