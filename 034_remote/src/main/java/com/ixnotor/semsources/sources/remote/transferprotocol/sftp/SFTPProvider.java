/*
 * Connects SFTP to the remote stream provider framework. It reports the SFTP protocol and creates
 * an SFTPConfig and an SFTPStreamHandler. After the base class fills the shared fields, it copies
 * the key file, file pattern and duplicate flag from parameters into the config.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol.sftp;

import com.ixnotor.semsources.sources.remote.IRemoteStreamHandler;
import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;
import com.ixnotor.semsources.sources.remote.RemoteStreamProvider;
import com.ixnotor.semsources.sources.remote.transferprotocol.AvailableProtocols;

/**
 * Downloads all new files from an SFTP client
 * 
 */
public class SFTPProvider 
    extends RemoteStreamProvider {
  private static String DISPLAY_NAME = "SFTP Provider";

  @Override
  public String getDisplayText() {
    return DISPLAY_NAME;
  }
  
  @Override
  protected AvailableProtocols getServiceProtocol() {
	    return AvailableProtocols.SFTP;
  }

@Override
protected void initializeConfig(RemoteStreamConfig newConfig) throws Exception {
	super.initializeConfig(newConfig);
	SFTPConfig cfg = (SFTPConfig) newConfig;
	cfg.setKeyFileName(getParameter("sshKeyFile"));
	cfg.setFtpFilePattern(getParameter("ftpFilePattern"));
	String ignoreParm = getParameter("ignoringDuplicates");
	// An absent parameter keeps the config default of true. Any present value other than true or
	// yes, in any letter case, turns duplicate ignoring off, so 1 or on both give false.
	if(ignoreParm != null)
		cfg.setIgnoringDuplicates(ignoreParm.equalsIgnoreCase("true") || ignoreParm.equalsIgnoreCase("yes"));
}

@Override
protected IRemoteStreamHandler createHandler() {
	return new SFTPStreamHandler();
}

@Override
protected RemoteStreamConfig createConfig() {
	return new SFTPConfig();
}
}
