/* Stand-in for the host platform: ids of the operator notifications that a log line can raise. */
package com.ixnotor.frameworks.logging;

public enum NotificationMessages {
	PROTOCOL_SOURCE_CONFIGURATION_INVALID,
	DSM_DROPPED_CONNECTIONS
}
