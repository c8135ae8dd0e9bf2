/*
 * Wraps a jCIFS SmbFile as an IFilesystemObject. Metadata queries (dates, size, type, existence)
 * go straight to the SmbFile. Any failure is logged at debug level and rethrown as
 * FilesystemObjectException, with the canonical path and the cause's message. Alongside the remote
 * file it keeps an in-memory string map of state attributes, and isNeedingPersistence turns true
 * as soon as any entry exists. getTextStream opens an SmbTextFileStream over the same SmbFile.
 */
package com.ixnotor.semsources.sources.smbtail.foldermonitor.jcifs;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;
import com.ixnotor.semsources.sources.smbtail.streams.ITextFileStream;
import com.ixnotor.semsources.sources.smbtail.streams.jcifs.SmbTextFileStream;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jcifs.smb.SmbFile;

public class SmbRemoteFile implements IFilesystemObject 
{
	/**
	 * Protected so SmbRemoteFolder can list through the same SmbFile.
	 */
	protected final SmbFile _file;
	private static final ILogger logger = FrameworksContext.getInstance().getLogger(SmbRemoteFile.class);
	/**
	 * Per-instance state held only in memory. It starts empty and is never read from or written to
	 * the remote file here.
	 */
	private Map<String,String> stateAttributes = new HashMap<String, String>();

	public SmbRemoteFile(SmbFile smbFile) 
	{
		_file = smbFile;
	}

	@Override
	public String getParentFolder() {
		return _file.getParent();
	}

	@Override
	public Map<String, String> getAttribs() 
	{
		// Hands out the field itself, so changes made through the returned map affect getAttrib
		// and isNeedingPersistence.
		return stateAttributes;
	}


	@Override
	public String getAttrib(String name) {
		return stateAttributes.get(name);
	}


	@Override
	public void setAttrib(String name, String value) {
		stateAttributes.put(name, value);
	}


	@Override
	public void clearAttribs() {
		stateAttributes.clear();
	}


	@Override
	public boolean isNeedingPersistence() 
	{
		// Any stored attribute, even one with a null value, marks the object as needing
		// persistence; clearAttribs resets this.
		return stateAttributes.size() > 0;
	}

	public Date getCreatedDate()
	{
		try
		{
			// createTime is in milliseconds since the epoch, which is what the Date constructor
			// expects.
			return new Date(_file.createTime());
		}
		catch(Exception e)
		{
			if (logger.isDebugEnabled())
				logger.debug("SmbRemoteFile.getCreatedDate - Error file(" + getFilePath() + "): " + e.getLocalizedMessage());
			throw new IFilesystemObject.FilesystemObjectException("Failed to retrieve 'created date' for a file(" + getFilePath() + ")" +
					"; " + e.getLocalizedMessage(), e);
		}
	}
	
	private String getFilePath()
	{
		// Falls back to the text "null" so the error messages below can still be built when no
		// SmbFile is held.
		return (_file == null ? "null" : _file.getCanonicalPath());
	}

	public Date getLastModifiedDate()
	{
		try
		{
			return new Date(_file.lastModified());
		}
		catch(Exception e)
		{
			if (logger.isDebugEnabled())
				logger.debug("SmbRemoteFile.getLastModifiedDate - Error file(" + getFilePath() + "): " + e.getLocalizedMessage());
			
			throw new IFilesystemObject.FilesystemObjectException("Failed to retrieve 'modified date' for a file(" + (_file == null ? "null" : _file.getCanonicalPath()) + ")" +
					"; " + e.getLocalizedMessage(), e);
		}
	}



	public String getName()
	{
		return _file.getName();
	}

	public String getFullPath()
	{
		// The canonical path is the identity used by NewestFileSelector to spot the same file and
		// by W3CLogLineProcessor to build its per-file attribute key.
		return _file.getCanonicalPath();
	}

	public long getSize()
	{
		try
		{
			return _file.length();
		}
		catch(Exception e)
		{
			if (logger.isDebugEnabled())
				logger.debug("SmbRemoteFile.getSize - Error file(" + getFilePath() + "): " + e.getLocalizedMessage());
			throw new IFilesystemObject.FilesystemObjectException("Failed to retrieve the 'size' of a file(" + (_file == null ? "null" : _file.getCanonicalPath()) + ")" +
					"; " + e.getLocalizedMessage(), e);
		}
	}


	public boolean isFolder()
	{
		try
		{
			return _file.isDirectory();
		}
		catch(Exception e)
		{
			if (logger.isDebugEnabled())
				logger.debug("SmbRemoteFile.isFolder - Error file(" + getFilePath() + "): " + e.getLocalizedMessage());
			
			throw new IFilesystemObject.FilesystemObjectException("Failed to determine if a remote object (" +
					(_file == null ? "null" : _file.getCanonicalPath()) +
					") was a folder; " + e.getLocalizedMessage(), e);
		}
	}

	public SmbFile getFileObject()
	{
		return _file;
	}

	public boolean exists()
	{
		try
		{
			return _file.exists();
		}
		catch(Exception e)
		{
			if (logger.isDebugEnabled())
				logger.debug("SmbRemoteFile.exists - Error file(" + getFilePath() + "): " + e.getLocalizedMessage());
			
			throw new IFilesystemObject.FilesystemObjectException("Failed to determine if a remote object (" +
					(_file == null ? "null" : _file.getCanonicalPath()) +
					") exists or not; " + e.getLocalizedMessage(), e);
		}
	}


	@Override
	public String getServer() 
	{
		return _file.getServer();
	}

	public ITextFileStream getTextStream()
	{
		try
		{
			// The stream is built over the wrapped SmbFile itself, so it reads the same remote
			// resource.
			return new SmbTextFileStream(_file);
		}
		catch(Exception e)
		{
			if (logger.isDebugEnabled())
				logger.debug("SmbRemoteFile.getTextStream - Error file(" + getFilePath() + "): " + e.getLocalizedMessage());
			
			// The message uses the file's URL rather than its canonical path.
			throw new IFilesystemObject.FilesystemObjectException("Failed to create a remote text stream for a remote resource at: " + _file.getURL(), e);
		}
	}
}
