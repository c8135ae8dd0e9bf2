/*
 * Downloads, over SFTP, the files in the configured remote directory whose names fully match a
 * regular expression. listFiles compiles the pattern and lists the remote directory through doLs,
 * wrapping each entry as an OurSftpFile that can list its own subdirectory. isFileToStream checks
 * names against that pattern, and download copies each chosen file into the local directory. One
 * sshClient is reused across downloads and closed after the last file or any failure.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol.sftp;

import com.ixnotor.core.shared.cli.ssh.IRemoteFile;
import com.ixnotor.core.shared.cli.ssh.ISshAuth;
import com.ixnotor.core.shared.cli.ssh.ISshClient;
import com.ixnotor.core.shared.cli.ssh.SshException;
import com.ixnotor.core.shared.cli.ssh.SshFactory;
import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.remote.FreeSpace;
import com.ixnotor.semsources.sources.remote.ProviderSystemStatusLineItem;
import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;
import com.ixnotor.semsources.sources.remote.RemoteStreamException;
import com.ixnotor.semsources.sources.remote.RemoteStreamReference;
import com.ixnotor.semsources.sources.remote.transferprotocol.AbstractMultiFileStreamHandler;
import com.ixnotor.semsources.sources.remote.transferprotocol.IFile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Downloads all new files from an SFTP client <br>
 * <p>
 * Relies on remote config for this connection taking a directory or directory
 * pattern and parses based on the given file pattern
 * 
 * 
 */
public class SFTPStreamHandler extends AbstractMultiFileStreamHandler {
	private static ILogger logger = FrameworksContext.getInstance().getLogger(SFTPStreamHandler.class);
	
	/**
	 * Session shared by consecutive downloads; null when closed.
	 */
	private ISshClient sshClient = null;
	/**
	 * Compiled by listFiles and reset to null on a listing error; while it is null isFileToStream
	 * rejects every name.
	 */
	private Pattern pattern = null; 

	public SFTPConfig getConfig() {
		return (SFTPConfig) super.getConfig();
	}

	/**
	 * Prefers key authentication when a non-empty key file is set, otherwise uses a password. It
	 * returns only true. A rejected login or an SshException sets the authentication status to
	 * ERROR and throws, and the SshException path first closes any partly opened client.
	 */
	@Override
	public boolean connect() throws RemoteStreamException {
		SFTPConfig config = getConfig();
		boolean result = false;
		try {
			ISshAuth authenticator = null;
			if (config.getKeyFileName() != null	&& config.getKeyFileName().length() > 0) {
				authenticator = SshFactory.createKeyAuth(config.getRemoteUser(), config.getKeyFileName());
			} else {
				authenticator = SshFactory.createPasswordAuth(	config.getRemoteUser(), config.getRemotePass());
			}
			sshClient = SshFactory.createSshClient(config.getRemoteHost().getHostAddress(), config.getRemotePort(),	authenticator);
			result = sshClient.isAuthenticated();
			if(!result) {
				final String error = "authentication failed - check configuration credentials";
				final String message = "Auth Failed: ";
				super.getStatusProxy().updateStatusItem(ProviderSystemStatusLineItem.AUTHENTICATION_STATUS, StatusType.ERROR, message + error);
				disconnect();
				throw new RemoteStreamException(error);
				
			} else {
				super.getStatusProxy().updateStatusItem(ProviderSystemStatusLineItem.AUTHENTICATION_STATUS, StatusType.INFO, "Successful");
			}
			
		} catch (SshException sshe) {
			disconnect();
			
			final String error = "ssh connection failed to " + config.getRemoteUser() + "@" + config.getRemoteHost() + 
									":" + config.getRemotePort() + " with exception: " + sshe.getLocalizedMessage();
			final String message = "Auth Failed: ";
			super.getStatusProxy().updateStatusItem(ProviderSystemStatusLineItem.AUTHENTICATION_STATUS, StatusType.ERROR, message  + error);
			throw new RemoteStreamException(error, sshe);
		}
		
		return result;
	}

	public void disconnect() {
		if (sshClient != null) {
			sshClient.disconnect();
			sshClient = null;
		}
	}

	/**
	 * Reconnects only when there is no client or it has dropped, so consecutive files reuse one
	 * session, which stays open while hasNext is true and closes after the last file. The remote
	 * name goes to sftpGet as is, while the local target is localDir, a slash and that name.
	 */
	public RemoteStreamReference download(RemoteStreamReference reference, boolean hasNext) throws RemoteStreamException {
		SFTPConfig config = getConfig();
		if (sshClient == null ||  // ensure we're connected
				!sshClient.isConnected() || !sshClient.isAuthenticated())
			connect();

		// Checked again after connecting: if the client is still unusable it is closed and the
		// download is refused.
		if (!sshClient.isConnected() || !sshClient.isAuthenticated()) {
			disconnect();
			throw new RemoteStreamException("no longer connected");
		}

		try {
			
			final String remoteFilename = reference.getRemoteFile();
			final String localFilename = config.getLocalDir() + "/" + reference.getRemoteFile();
			// Rejects names that would land outside the local directory before any space check or
			// transfer; the IOException goes through the failure path below.
			ensureWithinDir(config.getLocalDir(), localFilename);
			// Uses the size captured at listing time; when space is short an IOException is thrown
			// and handled like any other failure.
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
			sshClient.sftpGet(remoteFilename, localFilename);
			reference.setLocalFile(reference.getRemoteFile());
			// Set true and persisted only after sftpGet returns. Each catch below stores false,
			// saves state and closes the session, so the next call opens a fresh connection.
			getSession().setStateAttribute("downloadComplete", "true");
			getSession().saveState();
			if (!hasNext)  // no more files to download - disconnect
				disconnect();
			
			return reference;
		} catch (java.io.IOException ioe) {
			getSession().setStateAttribute("downloadComplete", "false");
			getSession().saveState();
			disconnect();
			throw new RemoteStreamException(ioe.getLocalizedMessage(), ioe);
		} catch (SshException sshe) {
			getSession().setStateAttribute("downloadComplete", "false");
			getSession().saveState();
			disconnect();
			throw new RemoteStreamException(sshe.getLocalizedMessage(), sshe);
		}
	}

	/**
	 * Both paths are made canonical, which resolves .. and symbolic links, and then the target
	 * must start with the base plus a separator. Example: base /data/in and name ../etc/x give
	 * /data/etc/x, which lacks the prefix /data/in/ and is rejected. The separator also stops
	 * /data/inbox/x from passing as inside /data/in.
	 */
	private static void ensureWithinDir(final String baseDir, final String path) throws IOException {
		final String base = new File(baseDir + "/").getCanonicalPath();
		final String target = new File(path).getCanonicalPath();
		// A base that already ends in a separator, such as the root /, is used as is rather than
		// gaining a second one.
		final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.startsWith(prefix))
			throw new IOException("Failed to download file [" + path + "], local path is outside [" + baseDir + "]");
	}

	/**
	 * matches() requires the whole name to match: with pattern .*\.csv the name a.csv passes but
	 * a.csv.bak does not.
	 */
	@Override
	protected boolean isFileToStream(String filename) {
		return pattern != null && pattern.matcher(filename).matches();
	}

	@Override
	protected boolean isIgnoringDuplicates() {
		return getConfig().isIgnoringDuplicates();
	}

	/**
	 * Recompiles the pattern from config on every listing, so a changed pattern applies on the
	 * next call. It lists with whatever sshClient currently holds and does not connect itself. Any
	 * failure, including an invalid pattern or a null client, clears the pattern, closes the
	 * session and is wrapped in RemoteStreamException.
	 */
	@Override
	protected IFile[] listFiles() throws RemoteStreamException {
        IFile[] toReturn = new IFile[0];
		try {
			pattern = Pattern.compile(getConfig().getFtpFilePattern());
			toReturn = doLs(getConfig().getRemoteDir(), sshClient);
		} catch (final Exception e) {
			pattern = null;  // reset the pattern on error
			disconnect();
			throw new RemoteStreamException("unable to retrieve file list", e);
		}
		return toReturn;
	}
	
    /**
     * Adapts one ls entry to IFile, keeping the directory it was listed from and the client needed
     * to list further. The size is fixed when the entry is wrapped.
     */
    public static class OurSftpFile implements IFile {
        private IRemoteFile remoteFile = null;
        private ISshClient client;
        private String parentDir;
        private long fileSize = 0;

        public OurSftpFile(IRemoteFile aFile, String parentDir, ISshClient aClient, long fileSize) { 
            remoteFile = aFile;
            this.parentDir = parentDir;
            this.client = aClient;
            this.fileSize = fileSize;
        }

        /**
         * Joins parentDir and the name with no separator added; listFiles below appends the
         * separator when it builds a child directory path.
         */
        public String getAbsolutePath() {
            return parentDir + remoteFile.getFilename();
        }

        public String getName() {
            return remoteFile.getFilename();
        }

        public boolean isDirectory() {
            return remoteFile.isDirectory();
        }
        
        @Override
        public long getSizeInBytes() {
            return fileSize;
        }
        
        @Override
        public IFile[] listFiles(final RemoteStreamConfig config) throws Exception {
            try { 
                // Plain files give an empty array, and the . and .. entries are skipped so a
                // directory never lists itself or its parent again, which would loop under
                // recursive listing.
                if(!isDirectory() || getName().equals(".") || getName().equals("..")) {
                    return new IFile[0];
                }
                
                // Example: parentDir /in/, name sub and separator / give /in/sub/.
                final String newDir = parentDir + getName() + config.getFolderSeparator();
                return doLs(newDir, client);
            
            } catch(final Exception e) {
                // Any failure from the client or doLs is rewrapped with the message unable to list
                // files and the original as cause.
                throw new Exception("unable to list files",e);
            }
        }
        
    }

    /**
     * Builds one OurSftpFile per entry in list order, copying each entry's size from its
     * attributes; an empty list gives an empty array.
     */
    private static IFile[] wrap(final List<IRemoteFile> files, final String parentDir, final ISshClient client) {
        final IFile[] toReturn = new IFile[files.size()];
        
        for(int i = 0; i < files.size(); ++i) {
            toReturn[i] = new OurSftpFile(files.get(i), parentDir, client, files.get(i).getAttributes().getSize());
        }
        
        return toReturn;
    }
    
	/**
	 * Lists dirName through the given client and wraps the entries with dirName as their parent.
	 * Any exception is logged with the directory and rethrown unchanged.
	 */
	private static IFile[] doLs(final String dirName, final ISshClient client) throws Exception {
	    try { 
	        if(logger.isDebugEnabled())
	            logger.debug("listing files in [%s]", new Object[] { dirName });
	        
            @SuppressWarnings("unchecked")
            final List<IRemoteFile> files = client.ls(dirName);
            
            if(logger.isDebugEnabled())
                logger.debug("listing files in [%s] gave [%d] files", new Object[] { dirName, Integer.valueOf(files.size()) });
            
            return wrap(files, dirName, client);
	    } catch(final Exception e) {
	        logger.error("unable to do ls on dir [%s] : %s", new Object[] { dirName, e.getMessage() });
	        throw e;
	    }
	    
	}

}
