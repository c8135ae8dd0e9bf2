package com.ixnotor.semsources.sources.vmware.util;

import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.vmware.VmWareAPIProvider;

import java.util.HashSet;
import java.util.Set;

public class StatusTracker {
	
	private StringBuffer sb;
	private VmWareAPIProvider provider;
	private final Set<String> recorded = new HashSet<String>();
	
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
		// The check is an exact match against each earlier message. After "abc",
		// a later "b" is still reported.
		if(recorded.add(msg)){
			sb.append(msg);
			provider.getSystemStatus().addStatus(type, msg);
		}
	}
	
	/**
	 * The provider's status is reset. Messages recorded earlier are forgotten, so setStatus
	 * reports them again.
	 */
	public void clear(){
		sb.setLength(0);
		recorded.clear();
		provider.getSystemStatus().reset();
	}

}
