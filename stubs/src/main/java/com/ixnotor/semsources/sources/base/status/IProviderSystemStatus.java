/* Stand-in for the host platform: the status a provider shows in the console. */
package com.ixnotor.semsources.sources.base.status;

import java.util.List;

public interface IProviderSystemStatus {
	void reset();
	void addStatus(StatusType type, String message);
	List<IStatusEntry> getEntries();
	long getStartTime();
	long getEndTime();
	StatusState getState();
	void setState(StatusState state);
	StatusType getLastKnownStatus();
	boolean isDirty();
	void markClean();
}
