/*
 * Connects SCP to the remote stream provider framework. It reports the SCP protocol and creates an
 * SCPConfig and an SCPStreamHandler. After the base class fills the shared fields, it copies the
 * sshKeyFile and scpRemoteFile parameters into the config.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol.scp;

import com.ixnotor.semsources.sources.remote.IRemoteStreamHandler;
import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;
import com.ixnotor.semsources.sources.remote.RemoteStreamProvider;
import com.ixnotor.semsources.sources.remote.transferprotocol.AvailableProtocols;

/**
 * Downloads the configured remote file over SCP.
 */
public class SCPProvider extends RemoteStreamProvider  {
	private static String DISPLAY_NAME = "SCP Provider";

	@Override
	public String getDisplayText() {
		return DISPLAY_NAME;
	}

	@Override
	protected AvailableProtocols getServiceProtocol() {
		return AvailableProtocols.SCP;
	}

	@Override
	protected void initializeConfig(RemoteStreamConfig newConfig) throws Exception {
		super.initializeConfig(newConfig);
		// The cast holds because createConfig returns an SCPConfig. Whatever getParameter returns
		// is stored unchanged, and a null or empty key file makes the handler log in with a
		// password.
		SCPConfig cfg = (SCPConfig) newConfig;
		cfg.setKeyFileName(getParameter("sshKeyFile"));
		cfg.setScpRemoteFile(getParameter("scpRemoteFile"));
	}

	@Override
	protected IRemoteStreamHandler createHandler() {
		return new SCPStreamHandler();
	}

	@Override
	protected RemoteStreamConfig createConfig() {
		return new SCPConfig();
	}
}
