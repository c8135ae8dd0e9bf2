/*
 * Saves status by calling the remote method System.persistProtocolSystemStatus through the shared
 * RPC instance obtained in initialize.
 */
package com.ixnotor.semsources.sources.windowseventlog.status;

import com.ixnotor.core.shared.jsonrpc.JSONObject;
import com.ixnotor.core.shared.jsonrpc.RPC;
import com.ixnotor.semsources.sources.base.status.ProviderSystemStatus;
import com.ixnotor.semsources.sources.base.status.StatusOwnerType;

public class RPCStatusPersistAction implements IStatusPersistAction {

	private RPC rpcSupport = null;
	
	public void initialize() {
		this.rpcSupport = RPC.getInstance(); 
	}

	public long persistProtocolSystemStatus(StatusOwnerType ownerType, long databaseId, ProviderSystemStatus status) throws Exception {
		
		JSONObject result = null;
		long returnedStatusRecordId = -1;
		
		
		result = this.rpcSupport.executeMethod("System.persistProtocolSystemStatus", new Object[] { ownerType, databaseId, status });
		// The record id comes back as a string under "result"; a missing result or key leaves -1,
		// and a non-numeric string makes parseLong throw NumberFormatException.
		if (null != result && result.has("result"))
		{
			String resultString = result.getString("result");
			if (null != resultString)
				returnedStatusRecordId = Long.parseLong(resultString);
		}
		
		return returnedStatusRecordId;
	}

	public void shutdown() {
	}

}
