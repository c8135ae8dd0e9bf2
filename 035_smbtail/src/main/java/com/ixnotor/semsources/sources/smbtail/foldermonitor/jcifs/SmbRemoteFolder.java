/*
 * Lists a folder's contents over SMB through the inherited SmbFile. Each listing first confirms
 * the object is a directory, then filters the entries. Files are wrapped as SmbRemoteFile and
 * directories as SmbRemoteFolder, so callers can walk the tree downward. A failure whose message
 * contains "Access is denied" is logged as a warning and returns null instead of a list, so
 * callers must handle null. Other failures become FilesystemObjectException.
 */
package com.ixnotor.semsources.sources.smbtail.foldermonitor.jcifs;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFolder;
import com.ixnotor.semsources.sources.smbtail.streams.ITextFileStream;

import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

/**
 * For reading details from an SMB path
 * extends the file as a folder is actually a file object.
 */
public class SmbRemoteFolder extends SmbRemoteFile implements IFolder
{
	/**
	 * Separate from the parent's logger, so messages from folder code are logged under this class.
	 */
	private static final ILogger logger = FrameworksContext.getInstance().getLogger(SmbRemoteFolder.class);

	/**
	 * Creates the object, but does not retrieve details from the remote location (that would have to be done in a try catch)
	 */
	public SmbRemoteFolder(SmbFile smbFolderObject)
	{
		super(smbFolderObject);
	}

	private void validateAsDirectory()
	{
		// The not-a-directory exception thrown inside the try is caught by the catch below. The
		// caller therefore always sees the "Failed determining" message, with the original message
		// appended.
		try
		{
			if (!getFileObject().isDirectory())
				throw new IllegalArgumentException("Cannot create SmbFolderDetails: Provided SMB object [" + getFileObject().getCanonicalPath() + "] is not a directory.");
		}
		catch(Exception e)
		{
			if (logger.isDebugEnabled())
				logger.debug("Error SmbRemoteFolder: (" + getFileObject().getPath() + "|" + getFileObject().getName() + ") " + e.getLocalizedMessage());
			
			throw new IllegalArgumentException("Failed determining if an SMB object is a directory: [" + getFileObject().getCanonicalPath() + "]" +
					"; " + e.getLocalizedMessage(), e);
		}
	}


	@Override
	public List<IFilesystemObject> getFiles() 
	{
		try
		{
			// The IllegalArgumentException from validation is caught by this method's catch as
			// well, becoming either null or a FilesystemObjectException.
			validateAsDirectory();

			SmbFile[] contents = _file.listFiles(new SmbFileFilter()
			{
				public boolean accept(SmbFile file) throws SmbException
				{
					return file.isFile();
				}
			});

			ArrayList<IFilesystemObject> arr = new ArrayList<IFilesystemObject>(contents.length);
			for(SmbFile file : contents)
			{
				// Each entry is tested again, which is another remote call. Only entries reported
				// as files by both checks are added.
				if (file.isFile())
					arr.add(new SmbRemoteFile(file));
			}
			return arr;
		}
		catch(Exception e)
		{
			if (logger.isDebugEnabled())
				logger.debug("Error SmbRemoteFolder.getFiles: (" + _file.getPath() + "|" + _file.getName() + ") " + e.getLocalizedMessage());

			// Matching on message text means only failures carrying this exact wording are
			// downgraded to a null result.
			if (e.getMessage().contains("Access is denied")) {
				logger.warn("Access is denied to folder: " + _file.getCanonicalPath());
				return null;
			} else {
				throw new IFilesystemObject.FilesystemObjectException("Error retrieving files on folder [" + _file.getCanonicalPath() +
						"]; " + e.getLocalizedMessage(), e);
			}
		}

	}

	@Override
	public List<IFolder> getSubfolders() 
	{

		try
		{
			validateAsDirectory();

			SmbFile[] contents = _file.listFiles(new SmbFileFilter()
			{
				public boolean accept(SmbFile file) throws SmbException
				{
					return file.isDirectory();
				}
			});

			ArrayList<IFolder> arr = new ArrayList<IFolder>(contents.length);
			for(SmbFile file : contents)
			{
				// Subfolders are wrapped as folders, so getFiles and getSubfolders can be called
				// on them in turn.
				arr.add(new SmbRemoteFolder(file));
			}
			return arr;
		}
		catch(Exception e)
		{
			if (e.getMessage().contains("Access is denied")) {
				logger.warn("Cannot explore sub-folder, access denied: " + _file.getCanonicalPath());
				return null;
			} else {
				throw new IFilesystemObject.FilesystemObjectException("Error retrieving subfolders of folder [" + _file.getName() +
						"]; " + e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Drops a trailing slash from the folder name
	 */
	@Override
	public String getName()
	{
		String name = super.getName();
		if (name.endsWith("/"))
		{
			// For example, "logs/" becomes "logs", while "logs" is returned unchanged.
			name  = name.substring(0, name.length()-1); 
		}
		return name;
	}

	@Override
	public ITextFileStream getTextStream()
	{
		throw new IFilesystemObject.FilesystemObjectException("Cannot stream a folder.");
	}
}
