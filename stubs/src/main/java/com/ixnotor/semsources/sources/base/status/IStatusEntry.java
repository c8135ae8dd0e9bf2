/* Stand-in for the host platform: one line of a provider's status. */
package com.ixnotor.semsources.sources.base.status;

public interface IStatusEntry {
	long getTimestamp();
	StatusType getSeverity();
	String getStatusText();
}
