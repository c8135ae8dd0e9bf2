/*
 * Contract for storing one owner's status snapshot, where initialize comes before
 * persistProtocolSystemStatus and shutdown ends use.
 */
package com.ixnotor.semsources.sources.windowseventlog.status;

import com.ixnotor.semsources.sources.base.status.ProviderSystemStatus;
import com.ixnotor.semsources.sources.base.status.StatusOwnerType;

public interface IStatusPersistAction {
	public long persistProtocolSystemStatus(StatusOwnerType statusOwner, long statusOwnerId, ProviderSystemStatus status) throws Exception;
	public void initialize();
	public void shutdown();
}
