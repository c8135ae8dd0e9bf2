/*
 * Names the provider parameters read by the multiline syslog provider's configuration step.
 */
package com.ixnotor.semsources.sources.udpmultilinesyslog;

public interface IUDPMultilineSyslogConfigKeys {
	String LISTEN_PORT = "listenPort";
	String MAP_SIZE_LIMIT = "mapSizeLimit";
	String MAP_TIME_LIMIT = "mapTimeLimit";
	String MESSAGE_ID_REGEX = "messageIdRegex";
}
