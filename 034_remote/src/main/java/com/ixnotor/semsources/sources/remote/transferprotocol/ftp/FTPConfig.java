/*
 * Holds FTP settings on top of the shared remote config: a file name pattern, whether already-seen
 * files are skipped, and the transfer mode.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol.ftp;

import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;

import org.apache.commons.net.ftp.FTP;

public class FTPConfig extends RemoteStreamConfig {
	public enum TransferMode {
		/**
		 * Each mode carries the matching Apache Commons Net file type constant, read through
		 * getModeValue.
		 */
		ASCII(FTP.ASCII_FILE_TYPE), BINARY(FTP.BINARY_FILE_TYPE);
        private int modeValue;
		TransferMode(int value) {
		    this.modeValue = value;
		}
		public int getModeValue() {
		    return modeValue;
		}
	};
	
	private String ftpFilePattern;
	/**
	 * These defaults stay when FTPProvider finds no parameter: duplicates skipped and binary
	 * transfer.
	 */
	private boolean ignoringDuplicates = true;
	private TransferMode transferMode = TransferMode.BINARY;
	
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
	public TransferMode getTransferMode() {
		return transferMode;
	}

	public void setTransferMode(TransferMode transferMode) {
		this.transferMode = transferMode;
	}

}
