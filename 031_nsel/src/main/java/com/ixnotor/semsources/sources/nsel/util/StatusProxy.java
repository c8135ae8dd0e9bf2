/*
 * Resets the source provider's system status and adds a new status, but only when the type or
 * message differs from the last pair it forwarded.
 */
package com.ixnotor.semsources.sources.nsel.util;

import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;

public class StatusProxy {
	private SourceProvider sourceProvider;
	private StatusType statusType;
	private String message;

	public StatusProxy(SourceProvider sourceProvider) {
		super();
		this.sourceProvider = sourceProvider;
	}

	public  void updateStatus(StatusType statusType, String message) {
		// The first call always forwards, since the stored type starts null and equals(null) is
		// false; a null statusType argument throws NullPointerException.
		if (!statusType.equals(this.statusType) || !message.equals(this.message)) {
			sourceProvider.getSystemStatus().reset();
			sourceProvider.getSystemStatus().addStatus(statusType, message);
			this.statusType = statusType;
			this.message = message;
		}
	}
}
