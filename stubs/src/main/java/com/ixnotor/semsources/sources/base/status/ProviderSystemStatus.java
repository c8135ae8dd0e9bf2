/* Stand-in for the host platform: a provider's status entries, kept in memory. */
package com.ixnotor.semsources.sources.base.status;

import java.util.ArrayList;
import java.util.List;

public class ProviderSystemStatus implements IProviderSystemStatus {
	private final List<IStatusEntry> entries = new ArrayList<IStatusEntry>();
	private long startTime = System.currentTimeMillis();
	private long endTime;
	private StatusState state = StatusState.INITIALIZING;
	private StatusType lastKnown = StatusType.INFO;
	private boolean dirty;

	public synchronized void reset() { entries.clear(); lastKnown = StatusType.INFO; dirty = true; }

	public synchronized void addStatus(final StatusType type, final String message) {
		final long now = System.currentTimeMillis();
		entries.add(new IStatusEntry() {
			public long getTimestamp() { return now; }
			public StatusType getSeverity() { return type; }
			public String getStatusText() { return message; }
			public String toString() { return type + " " + message; }
		});
		if (type.compareTo(lastKnown) > 0 || entries.size() == 1)
			lastKnown = type;
		dirty = true;
	}

	public synchronized List<IStatusEntry> getEntries() { return new ArrayList<IStatusEntry>(entries); }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; dirty = true; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; dirty = true; }
	public StatusState getState() { return state; }
	public void setState(StatusState state) { this.state = state; dirty = true; }
	public StatusType getLastKnownStatus() { return lastKnown; }
	public boolean isDirty() { return dirty; }
	public void markClean() { dirty = false; }
	public String toString() { return entries.toString(); }
}
