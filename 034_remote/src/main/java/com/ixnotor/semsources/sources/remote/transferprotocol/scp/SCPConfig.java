/*
 * Holds the SCP settings beyond the shared remote config: the SSH key file and the single remote
 * file to fetch.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol.scp;

import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;

/**
 * Config options for SCP/SSH Connections
 */
public class SCPConfig extends RemoteStreamConfig {
	private String keyFileName;
	/**
	 * Name relative to the remote directory; getStreamList turns it into the only reference it
	 * returns.
	 */
	private String scpRemoteFile;
	
	public SCPConfig() {
		super();
	}

	public String getKeyFileName() { 
		return keyFileName;
	}
	public void setKeyFileName(String keyFileName) { 
		this.keyFileName = keyFileName;
	}	
	public String getScpRemoteFile() {
		return scpRemoteFile;
	}
	public void setScpRemoteFile(String scpRemoteFile) {
		this.scpRemoteFile = scpRemoteFile;
	}

}
