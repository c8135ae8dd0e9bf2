/*
 * Holds the SFTP settings beyond the shared remote config: an optional SSH key file, the regular
 * expression that listed file names must fully match, and whether duplicates are ignored.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol.sftp;

import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;

/**
 * Config options for SFTP Connections
 */
public class SFTPConfig extends RemoteStreamConfig {
	private String keyFileName;
	private String ftpFilePattern;
	/**
	 * Defaults to true; the provider overwrites it only when the ignoringDuplicates parameter is
	 * present.
	 */
	private boolean ignoringDuplicates = true;

	public String getKeyFileName() {
		return keyFileName;
	}

	public void setKeyFileName(String keyFileName) {
		this.keyFileName = keyFileName;
	}

	public String getFtpFilePattern() {
		return ftpFilePattern;
	}

	public void setFtpFilePattern(String ftpFilePattern) {
		this.ftpFilePattern = ftpFilePattern;
	}

	public boolean isIgnoringDuplicates() { 
		return ignoringDuplicates;
	}

	public void setIgnoringDuplicates(boolean ignoringDuplicates) { 
		this.ignoringDuplicates = ignoringDuplicates;
	}
}
