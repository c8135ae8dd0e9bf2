package com.ixnotor.semsources.sources.vmware.util;

import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.vmware.VmWareAPIProvider;

public class StatusTracker {
	
	private StringBuffer sb;
	private VmWareAPIProvider provider;
	
	public StatusTracker(VmWareAPIProvider provider){
		this.provider = provider;
		sb = new StringBuffer();

	}
	
	/**Sets the status to StatusType type and message to msg
	 *
	 * @param type - the actual status
	 * @param msg - status message; a message already recorded is not added again
	 */
	public void setStatus(StatusType type, String msg){
		// The check is a substring search over all earlier messages joined together. After "abc",
		// a later "b" is skipped. A null msg throws NullPointerException.
		if(!sb.toString().contains(msg)){
			sb.append(msg);
			provider.getSystemStatus().addStatus(type, msg);
		}
	}
	
	/**
	 * Only the provider's status is reset. Messages recorded earlier stay in sb and are still
	 * suppressed by setStatus.
	 */
	public void clear(){
		provider.getSystemStatus().reset();
	}

}
