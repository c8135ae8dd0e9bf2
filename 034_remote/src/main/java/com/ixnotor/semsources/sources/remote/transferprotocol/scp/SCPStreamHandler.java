/*
 * Fetches one configured file over SCP. getStreamList waits for the launch time, checks the login
 * and returns a single reference to the configured file with size zero. download then opens a
 * fresh SSH session, asks ls for the real size and checks local free space. It copies the file
 * into the local directory, records downloadComplete in the session state and closes the session.
 * The sshClient field holds the live session between connect and disconnect.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol.scp;

import com.ixnotor.core.shared.cli.ssh.IRemoteFile;
import com.ixnotor.core.shared.cli.ssh.ISshAuth;
import com.ixnotor.core.shared.cli.ssh.ISshClient;
import com.ixnotor.core.shared.cli.ssh.SshException;
import com.ixnotor.core.shared.cli.ssh.SshFactory;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.remote.FreeSpace;
import com.ixnotor.semsources.sources.remote.ProviderSystemStatusLineItem;
import com.ixnotor.semsources.sources.remote.RemoteStreamException;
import com.ixnotor.semsources.sources.remote.RemoteStreamHandler;
import com.ixnotor.semsources.sources.remote.RemoteStreamReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Supports downloading the configured remote file over SCP.
 * 
 */
public class SCPStreamHandler extends RemoteStreamHandler {

    private ILogger logger = LoggerFactory.getLogger(SCPStreamHandler.class);

    /**
     * Null whenever no session is open; connect replaces it and disconnect clears it.
     */
    private ISshClient sshClient = null;

    public SCPConfig getConfig() {
    	return (SCPConfig) super.getConfig();
    }

    /**
     * Uses key authentication when a non-empty key file is configured, otherwise password
     * authentication, then opens the client and checks that it is authenticated. It returns
     * normally only with true. A rejected login sets an ERROR status, closes the client and
     * throws, and an SshException is reported with user, host and port before being wrapped.
     */
    @Override
    public boolean connect() throws RemoteStreamException {
    	SCPConfig config = getConfig();
        boolean result = false;
        try {
            ISshAuth authenticator = null;
            if (config.getKeyFileName() != null && config.getKeyFileName().length() > 0) {
                authenticator = SshFactory.createKeyAuth(config.getRemoteUser(), config.getKeyFileName());
            } else {
                authenticator = SshFactory.createPasswordAuth(config.getRemoteUser(), config.getRemotePass());
            }
            sshClient = SshFactory.createSshClient(config.getRemoteHost().getHostAddress(), config.getRemotePort(), authenticator);
            result = sshClient.isAuthenticated();
            if(!result) {
                String error = "authentication failed - check configuration credentials";
                super.getStatusProxy().updateStatusItem(ProviderSystemStatusLineItem.AUTHENTICATION_STATUS, StatusType.ERROR, "Auth Failed: " + error);
                disconnect();
                throw new RemoteStreamException(error);
                
            } else {
                super.getStatusProxy().updateStatusItem(ProviderSystemStatusLineItem.AUTHENTICATION_STATUS, StatusType.INFO, "Successful");
            }
            
        } catch(SshException sshe) {
            String error = "ssh connection failed to " + config.getRemoteUser() + "@" + config.getRemoteHost() + ":" 
                               + config.getRemotePort() + " with exception: " + sshe.getLocalizedMessage();
            super.getStatusProxy().updateStatusItem(ProviderSystemStatusLineItem.AUTHENTICATION_STATUS, StatusType.ERROR, "Auth Failed: " + error);
            throw new RemoteStreamException(error,sshe);
        }
        
        return result;
    }

    @Override
    public void disconnect() {
        if(sshClient != null) {
    		sshClient.disconnect();
    		sshClient = null;
    	}
    }

    /**
     * hasNext is not consulted here: every call opens its own session through connect and closes
     * it before returning or throwing. Each failure path stores downloadComplete as false and
     * saves the session state before rethrowing as RemoteStreamException.
     */
    @Override
	public RemoteStreamReference download(RemoteStreamReference reference, boolean hasNext) throws RemoteStreamException {
		SCPConfig config = getConfig();
		connect();
		if(!sshClient.isConnected() || !sshClient.isAuthenticated())
			throw new RemoteStreamException("no longer connected");
		try {
			try {
				// use ls to gain the file's size
				List<IRemoteFile> file = sshClient.ls(config.getRemoteDir() + "/" + reference.getRemoteFile());
				// Only a single ls entry is trusted for the size. Zero or several entries, or an
				// SshException, leave the reference's size as it was, which is 0 for references
				// built by getStreamList.
				if(file.size() == 1)
					reference.setFileSize(file.get(0).getAttributes().getSize());
				else if(logger.isDebugEnabled())
					logger.debug("Size of file array was ["+file.size()+"] - expected only 1 item in list. " +
							"Unable to accurately determine filesize of ["+config.getRemoteDir() + "/" + reference.getRemoteFile()+"]");
			} catch(SshException e) {
				// not knowing the file's size is not a terminal error
				if(logger.isDebugEnabled())
					logger.debug("Unknown error trying to determine file size:",e);
			}
			// When the size stayed unknown the reference still holds 0, so the check is made as if
			// the file were empty. A shortage throws IOException, which the catch below turns into
			// a failed-download state.
			if(FreeSpace.isFreespaceWithinShutdownThreshold(config.getLocalDir(), reference.getFileSize())){
				if(logger.isDebugEnabled())
					logger.debug("Found file ["+reference.getRemoteFile()+"] of ["+reference.getFileSize()+"] bytes " +
							"| Remaining Bytes on ["+config.getLocalDir()+"] after default threshold is ["+FreeSpace.getFreeSpaceAfterShutdownThreshold(config.getLocalDir())+"]");
			} else {
				logger.error("Cannot download file ["+reference.getRemoteFile()+"] with size of ["+reference.getFileSize()+"] bytes " +
						"| Remaining Bytes on ["+config.getLocalDir()+"] after default threshold of ["+FreeSpace.getShutDownThreshold()+"] " +
						"is ["+FreeSpace.getFreeSpaceAfterShutdownThreshold(config.getLocalDir())+"] bytes");
				throw new IOException("Failed to download file ["+reference.getRemoteFile()+"], insufficient usable free space");
			}
			// Source is remoteDir/name and target is localDir/name, so the local copy keeps the
			// remote file's name, and setLocalFile stores just that name, not the full path.
			sshClient.scpGet(config.getRemoteDir() + "/" + reference.getRemoteFile(), config.getLocalDir() + "/" + reference.getRemoteFile());
			reference.setLocalFile(reference.getRemoteFile());
			// Recorded and persisted only after scpGet has returned without an exception.
			getSession().setStateAttribute("downloadComplete", "true");
			getSession().saveState();
			disconnect();
			return reference;
		} catch(java.io.IOException ioe) {
			getSession().setStateAttribute("downloadComplete", "false");
			getSession().saveState();
			disconnect();
			throw new RemoteStreamException(ioe.getLocalizedMessage(),ioe);
		} catch(SshException sshe) {
			getSession().setStateAttribute("downloadComplete", "false");
			getSession().saveState();
			disconnect();
			throw new RemoteStreamException(sshe.getLocalizedMessage(),sshe);
		}
	}

	/**
	 * Returns an empty list without connecting when waitForLaunchTime returns false. A failed
	 * login in connect propagates as RemoteStreamException. Any exception while building the list
	 * is logged, and the list is returned as it stands.
	 */
	@Override
	public List<RemoteStreamReference> getStreamList() throws RemoteStreamException {
		final SCPConfig config = getConfig();
        //Start a collection to store all the files
        final List<RemoteStreamReference> refs = new ArrayList<RemoteStreamReference>();
        
        //Wait for launch 
        if(!waitForLaunchTime()){
        	return refs;
        }
        //Setup the login
        connect();
        //Add the configured remote file
        try{
        	RemoteStreamReference theRef = new RemoteStreamReference();
        	theRef.setRemoteFile(config.getScpRemoteFile());
        	// Placeholder size; download replaces it from ls when a single entry comes back.
        	theRef.setFileSize(0L);
        	refs.add(theRef);
			//Log that we found the files
			if (LoggerFactory.getLogger(getClass()).isDebugEnabled()) {
				StringBuffer dbg = new StringBuffer("got file list: ");
				for (int i = 0; i < refs.size(); ++i) {
					if (i != 0)
						dbg.append(", ");
					dbg.append(refs.get(i).getRemoteFile());
				}
				LoggerFactory.getLogger(getClass()).debug(dbg.toString());
			}
        	disconnect();
        } catch(Exception e){
        	LoggerFactory.getLogger(getClass()).error("unable to list files",e);
        }
       
        //pause before returning the list
		try { 
			// After the listing the method waits 5000 ms before returning. An interrupt ends the
			// wait early and restores the thread's interrupt flag.
			Thread.sleep(5000);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}

		//return the list
		return refs;
	}


}
