/*
 * Fetches files from an FTP server into a local directory, using one Apache Commons Net FTPClient
 * that the handler and every file wrapper it lists share. listFiles moves the working directory to
 * the configured remote directory, reads its entries through a custom parser factory, and compiles
 * the file-name pattern that isFileToStream then checks, so names match only after a listing has
 * succeeded. The wrappers' own listing resolves subdirectory paths relative to that working
 * directory. download reconnects when needed, copies one file below the local directory, and
 * disconnects once hasNext is false.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol.ftp;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.frameworks.util.Utils;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.remote.FreeSpace;
import com.ixnotor.semsources.sources.remote.ProviderSystemStatusLineItem;
import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;
import com.ixnotor.semsources.sources.remote.RemoteStreamException;
import com.ixnotor.semsources.sources.remote.RemoteStreamReference;
import com.ixnotor.semsources.sources.remote.transferprotocol.AbstractMultiFileStreamHandler;
import com.ixnotor.semsources.sources.remote.transferprotocol.IFile;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.parser.ParserInitializationException;

public class FTPStreamHandler extends AbstractMultiFileStreamHandler {
    private static final ILogger logger = LoggerFactory.getLogger(FTPStreamHandler.class);

	/**
	 * The working directory of this client is shared state: download and listFiles both move it to
	 * the remote directory, and OurFtpFile listings rely on it staying there.
	 */
	private FTPClient ftpClient = null;
	/**
	 * Stays null until a listing succeeds, and goes back to null when a listing fails, so
	 * isFileToStream rejects every name in those states.
	 */
	private Pattern pattern = null;
	
	/**
	 * Wraps a listed FTPFile with its parent path and the shared client.
	 */
	public static class OurFtpFile
	implements IFile {
		private FTPFile ftpFile = null;
		private FTPClient ftpClient = null;
		private String parentDir;
		/**
		 * Taken from FTPFile.getSize() when the entry is wrapped, so it does not change if the
		 * remote file grows later.
		 */
		private long fileSize;
		
		public OurFtpFile(FTPFile ftpFile, String parentDir, FTPClient ftpClient, long fileSize) {
			this.ftpFile = ftpFile;
			this.parentDir = parentDir;
			this.ftpClient = ftpClient;
			this.fileSize = fileSize;
		}
		
		/* (non-Javadoc)
		 * @see com.ixnotor.semsources.sources.remote.transferprotocol.IFile#getAbsolutePath()
		 */
		public String getAbsolutePath()
		{
			// No separator is inserted here, so parentDir has to end with one; subdirectory
			// listings build it that way, while root entries get the remote directory exactly as
			// configured.
			return parentDir + ftpFile.getName();
		}
		
		/* (non-Javadoc)
		 * @see com.ixnotor.semsources.sources.remote.transferprotocol.IFile#isDirectory()
		 */
		public boolean isDirectory()
		{
			return ftpFile.isDirectory();
		}
		
		/* (non-Javadoc)
		 * @see com.ixnotor.semsources.sources.remote.transferprotocol.IFile#listFiles(RemoteStreamConfig)
		 */
		public IFile[] listFiles(RemoteStreamConfig config)
		throws Exception
		{
			try
			{
				// Skipping "." and ".." keeps a recursive walk from listing the same directory
				// again or climbing above it; plain files give an empty array.
				if ((!isDirectory()) || (getName().equals(".")) || (getName().equals("..")))
				{
					return new IFile[0];
				}
				
				// For parentDir "/logs/", separator "/" and name "sub" this gives "/logs//sub/",
				// which then prefixes the children's absolute paths.
				String newParentDir = parentDir + config.getFolderSeparator() + ftpFile.getName() + config.getFolderSeparator();
				
				// The working directory stays the remote directory: the listing names this
				// directory by its path below it, e.g. "sub/x" for parentDir "/logs//sub/".
				String relativeDir = (parentDir + ftpFile.getName()).substring(config.getRemoteDir().length());
				// The length guard is needed because startsWith("") is always true, so an empty
				// separator would loop forever; every leading separator is removed, not only one.
				while ((config.getFolderSeparator().length() > 0) && relativeDir.startsWith(config.getFolderSeparator()))
				{
					relativeDir = relativeDir.substring(config.getFolderSeparator().length());
				}
				return wrap(ftpClient.listFiles(relativeDir), newParentDir, ftpClient);
			}
			catch (Exception e)
			{
				// Any failure is wrapped here, including a substring error when parentDir is
				// shorter than the remote directory.
				throw new Exception("unable to list files", e);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ixnotor.semsources.sources.remote.transferprotocol.IFile#getName()
		 */
		public String getName() {
			return ftpFile.getName();
		}
		
		/* (non-Javadoc)
		 * @see com.ixnotor.semsources.sources.remote.transferprotocol.IFile#getSizeInBytes()
		 */
		public long getSizeInBytes() {
			return fileSize;
		}
	}
	
	/**
	 * Constructs an instance of FTPStreamHandler
	 */
	public FTPStreamHandler() {
		// One client per handler; connect and disconnect reuse it instead of creating a new one.
		ftpClient = new FTPClient();
	}
	
	@Override
	public FTPConfig getConfig() {
	  return (FTPConfig) super.getConfig();
	}
	
	@Override
	public boolean connect()
	throws RemoteStreamException {
		FTPConfig config = getConfig();
		try {
			ftpClient.connect(config.getRemoteHost(), config.getRemotePort());
			// A rejected login disconnects before throwing, so no half-open session stays on the
			// shared client.
			if (ftpClient.login(config.getRemoteUser(), config.getRemotePass())) {
			    super.getStatusProxy().updateStatusItem(ProviderSystemStatusLineItem.AUTHENTICATION_STATUS, StatusType.INFO, "Successful");

			    return true;
			} else {
				ftpClient.disconnect();

				String error = "authentication failed - check username/password";
                super.getStatusProxy().updateStatusItem(
                        ProviderSystemStatusLineItem.AUTHENTICATION_STATUS, StatusType.ERROR, "Auth Failed: " + error);
				throw new RemoteStreamException(error);
			}
		} catch (IOException ioe) {

			// Covers IO failures from both connect and login; disconnect ignores its own errors,
			// so the original cause is the one that is thrown.
			disconnect();

			// The message names user, host and port but not the password.
			String error = "unable to connect to FTP server: " + config.getRemoteUser() + "@" + config.getRemoteHost() + ":" + config.getRemotePort();
            super.getStatusProxy().updateStatusItem(
                    ProviderSystemStatusLineItem.AUTHENTICATION_STATUS, StatusType.ERROR, "Auth Failed: " + error);

            throw new RemoteStreamException(error, ioe);
		}
	}
	
	@Override
	public void disconnect() {
		try {
			// Errors are ignored so this can be called from cleanup paths on a client that is
			// already closed.
			ftpClient.disconnect();
		} catch (IOException ioe) {
			// ignore this
		}
	}
	
	@Override
	public RemoteStreamReference download(RemoteStreamReference reference, boolean hasNext)
	throws RemoteStreamException {
	    FTPConfig config = getConfig();
		boolean justConnected = false;
		if (!ftpClient.isConnected())
		{
			connect();
			justConnected = true;
		}
		else
		{
			boolean noopSuccessful = false;
			
			// check the status of the connection
			try
			{
				// A client that reports itself as connected may still have a dead control
				// connection; a failed or throwing NOOP triggers a full reconnect, while
				// justConnected stays false, so the working-directory check below decides whether
				// to CWD again.
				noopSuccessful = ftpClient.sendNoOp();
			}
			catch (IOException e)
			{
			}
			finally
			{
				if (!noopSuccessful)
				{
					disconnect();
					connect();
				}
			}
		}
		
		try
		{
			// did connect return or did it throw
			if ((justConnected) && (!ftpClient.isConnected()))
			{
				throw new RemoteStreamException("no longer connected");
			}
			
			// first make sure that the remote directory exists
			if ((justConnected) || (!stripSlashes(ftpClient.printWorkingDirectory()).equals(stripSlashes(config.getRemoteDir())))
				)
			{
				// An empty remote directory or a lone separator such as "/" means the login
				// directory is used and no CWD is sent; stripSlashes makes "/logs/" and "logs"
				// compare equal in the check above.
				if ((config.getRemoteDir().length() > 0) && (!((config.getRemoteDir().length() == 1) && (config.getRemoteDir().startsWith(config.getFolderSeparator())))))
				{
					if (!ftpClient.changeWorkingDirectory(config.getRemoteDir()))
					{
						throw new RemoteStreamException("remote directory doesn't exist");
					}
				}
			}
			
			// The local name is the full remote name, remote directory prefix included, so the
			// local tree mirrors the remote path under the local directory.
			reference.setLocalFile(reference.getRemoteFile());

			// make sure that the local folder exists
			File checkLocalDir = new File(config.getLocalDir());
			if (!checkLocalDir.exists())
			{
				// mkdir creates only the last level; nested parents of the target file are created
				// further down with mkdirs.
				checkLocalDir.mkdir();
			}

            String localFilename = config.getLocalDir() + '/' + reference.getLocalFile();
            File localFile = new File(localFilename);

            // Canonical paths resolve ".." segments, so a remote name such as "../x" that would
            // land outside the local directory is rejected before anything is written.
            if (!isWithinDirectory(new File(config.getLocalDir() + '/'), localFile))
            {
                throw new RemoteStreamException(String.format("file [%s] is outside of the local directory", reference.getRemoteFile()));
            }

            if (localFile.getParentFile() != null)
            {
                localFile.getParentFile().mkdirs();
            }

            // An existing local file is kept here and truncated when the output stream opens.
            if ((!localFile.exists()) && (false == localFile.createNewFile()))
            {
                throw new RemoteStreamException(String.format("unable to create file [%s]", localFilename));
            } // end of if (local exists)

            // The path is made relative because the working directory is the remote directory,
            // e.g. remote "/logs/a/b.txt" with remote dir "/logs" gives "/a/b.txt" and then
            // "a/b.txt"; only one character is removed, so this assumes a one-character separator.
            String remotePath = reference.getRemoteFile().substring(config.getRemoteDir().length());
            if ((remotePath.startsWith(config.getFolderSeparator())) && (config.getFolderSeparator().length() > 0))
            {
                remotePath = remotePath.substring(1);
            }

            // The space check runs after the empty local file has been created; the IOException it
            // throws becomes a RemoteStreamException below.
            if (!FreeSpace.isFreespaceWithinShutdownThreshold(config.getLocalDir(), reference.getFileSize())) {
                logger.error("Cannot download file [" + reference.getRemoteFile() + "] with size of [" + reference.getFileSize() + "] bytes | Remaining Bytes on [" + config.getLocalDir() + "] after default threshold of [" + FreeSpace.getShutDownThreshold() + "] is [" + FreeSpace.getFreeSpaceAfterShutdownThreshold(config.getLocalDir()) + "] bytes");
                throw new IOException("Failed to download file [" + reference.getRemoteFile() + "], insufficient usable free space");
            } // end of if (is enough free space)

            if (logger.isDebugEnabled()) {
                logger.debug("Found file [" + reference.getRemoteFile() + "] of [" + reference.getFileSize() + "] bytes | Remaining Bytes on [" + config.getLocalDir() + "] after default threshold is [" + FreeSpace.getFreeSpaceAfterShutdownThreshold(config.getLocalDir()) + "]");
            }

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(localFile));
try
{
	// Passive mode and the transfer type from the config are set again before each transfer.
	ftpClient.enterLocalPassiveMode();
	ftpClient.setFileType(config.getTransferMode().getModeValue());
	
	if (!ftpClient.retrieveFile(remotePath, bos))
	{
		throw new RemoteStreamException("download incomplete");
	}
	bos.flush();
}
finally
{
	// The local stream is closed whether the transfer succeeds or throws.
	Utils.closeQuietly(bos);
}
			
			// When no further file follows, the session is closed; the next download finds the
			// client disconnected and reconnects.
			if (!hasNext)
			{
				disconnect();
			}
			
            return reference;
		} catch (IOException ioe) {
			throw new RemoteStreamException(ioe.getLocalizedMessage(), ioe);
		}
	}
	
	@Override
	protected boolean isFileToStream(String filename) {
		// A full match of the whole name is required, not a substring match.
		return (pattern != null) && (pattern.matcher(filename).matches());
	}

	@Override
	protected boolean isIgnoringDuplicates() {
	  return getConfig().isIgnoringDuplicates();
	}
	
	@Override
	protected IFile[] listFiles()
	throws RemoteStreamException
	{
		IFile[] toReturn = new IFile[0];
		
		try
		{
			if (logger.isDebugEnabled()) {
                logger.debug("Directory prior to CWD [" + ftpClient.printWorkingDirectory() + "]");
			}
			
			// change working to the directory we are listing
			if ((getConfig().getRemoteDir().length() > 0) && (!((getConfig().getRemoteDir().length() == 1) && (getConfig().getRemoteDir().startsWith(getConfig().getFolderSeparator())))))
			{
				// The same rule as in download applies: no CWD for an empty remote directory or a
				// single separator.
				if (!ftpClient.changeWorkingDirectory(getConfig().getRemoteDir()))
				{
					throw new Exception(String.format("configured remote directory [%s] does not exist", getConfig().getRemoteDir()));
				}
			}
			
			// create the pattern for matching the files
            pattern = Pattern.compile(getConfig().getFtpFilePattern());

            if (logger.isDebugEnabled()) {
                logger.debug("Directory following CWD [" + ftpClient.printWorkingDirectory() + "]");
            }

            // this sets the parser to use in order to get the file listing
            ftpClient.enterLocalPassiveMode();
            // A ParserInitializationException from this factory is handled below; any other
            // failure goes to the outer catch.
            ftpClient.setParserFactory(new CustomFTPFileEntryParserFactory());
            FTPFile[] ftpFiles = null;
            try {
                ftpFiles = ftpClient.listFiles();
            } catch (ParserInitializationException pie) {
                try {
                    // The raw listing is written only if this file does not exist yet, so one dump
                    // is kept per log source identifier; the fallback listing is only logged, and
                    // the parser error is always rethrown afterwards.
                    String filename = "/store/tmp/RawFileListing_" + getConfig().getLogSourceIdentifier() + ".txt";
                    File f = new File(filename);
                    if (!f.exists()) {
                        ftpClient.setParserFactory(new UnknownFTPFileEntryParserFactory());
                        ftpFiles = ftpClient.listFiles();
                        // write the raw listing of each file to a file in the /store/tmp directory
                        FileWriter fwriter = null;
                        BufferedWriter bwriter = null;
                        try {
                            fwriter = new FileWriter(filename, true);
                            bwriter = new BufferedWriter(fwriter);
                            bwriter.write("System name: " + ftpClient.getSystemName() + "\n");
                            for (FTPFile ftpFile : ftpFiles ) {
                                bwriter.write(ftpFile.getRawListing() + "\n");
                            }
                            bwriter.close();
                            fwriter.close();
                        } catch (IOException ioe) {
                            bwriter.close();
                            fwriter.close();
                        }

                    }
                }
                catch (Exception e) {
                    // ignored, the parser failure is rethrown below
                }
                throw pie;
            }

			// Root entries take the remote directory as their parent, so their absolute paths
			// start with it.
			toReturn = wrap(ftpFiles, getConfig().getRemoteDir(), ftpClient);
		} catch (Exception e) {
			// if there was a failure communicating with the server, reset the 
			// pattern to null
			pattern = null;
			throw new RemoteStreamException("unable to retrieve file list", e);
		}
		
		return toReturn;
	}
	
	private static IFile[] wrap(FTPFile[] files, String parentDir, FTPClient ftpClient)
	{
		// The array keeps the listing's length: a null entry is logged and leaves a null slot, so
		// callers must expect nulls.
		IFile[] toReturn = new IFile[files.length];
		
		for (int i=0; i<files.length; i++)
		{
			if (files[i] == null) {
                logger.warn("FTPClient.listFiles() returned null file, ignoring");
			}
			else
			{
				toReturn[i] = new OurFtpFile(files[i], parentDir, ftpClient, files[i].getSize());
			}
		}
		
		return toReturn;
	}
	
	private static boolean isWithinDirectory(File baseDir, File file)
	throws IOException
	{
		// A separator is appended so a base of "/data/in" does not accept "/data/inbox/x" as
		// inside it.
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Removes leading and trailing forward and back slashes and turns the rest into forward
	 * slashes, e.g. "\\logs\\a\\" becomes "logs/a"; a string made only of slashes comes back
	 * unchanged, because neither loop finds a non-slash character.
	 */
	private String stripSlashes(String dirName)
	{
		int startIndex = 0;
		int endIndex = dirName.length();
		
		for (int i=0; i<dirName.length(); i++)
		{
			char currentChar = dirName.charAt(i);
			if ((currentChar != '/') && (currentChar != '\\'))
			{
				startIndex = i;
				break;
			}
		}

		for (int i=dirName.length()-1; i>=0; i--)
		{
			char currentChar = dirName.charAt(i);
			if ((currentChar != '/') && (currentChar != '\\'))
			{
				endIndex = i+1;
				break;
			}
		}

		dirName = dirName.substring(startIndex, endIndex);
		
		// make sure we are uniform in forward slashes
		return dirName.replace('\\', '/');
	}

}
