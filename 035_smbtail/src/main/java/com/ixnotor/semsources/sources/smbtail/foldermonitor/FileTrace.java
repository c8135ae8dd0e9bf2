/*
 * Snapshot of a filesystem object. Name, full path, folder flag, server and parent are copied once
 * in the constructor. Modified date, created date and size are copied through updateFromFile,
 * which can be called again to refresh them, or set one at a time. It never touches the real file,
 * so exists and getTextStream always throw. It also carries a string attribute map, and it reports
 * needing persistence while that map is non-empty.
 */
package com.ixnotor.semsources.sources.smbtail.foldermonitor;

import com.ixnotor.semsources.sources.smbtail.streams.ITextFileStream;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A lightweight snapshot of file details, used for caching monitored files.
 * It is not connected to an underlying file.
 * 
 */
public class FileTrace implements IFilesystemObject
{

    private final String _name;
    private final String _fullPath;
    private Date _lastModified;
    private Date _created;
    private long _size;
    /**
     * Final, so a trace cannot switch between file and folder after it is built.
     */
    private final boolean _isFolder;
    /**
     * Copied once in the constructor; nothing in this class changes server or parent afterwards.
     */
    private String _server;
    private String _parent;
    private Map<String, String> stateAttributes = new HashMap<String, String>();
    
    public FileTrace(IFilesystemObject file)
    {
        super();
        this._name = file.getName();
        this._fullPath = file.getFullPath();
        this._isFolder = file.isFolder();
        this._server = file.getServer();
        this._parent = file.getParentFolder();
        // Reuses the refresh path so that the dates and size are filled the same way at
        // construction and on every later update.
        updateFromFile(file);
    }

    public Map<String, String> getAttribs()
    {
        return stateAttributes;
    }
    
    public String getAttrib(String name)
    {
        return stateAttributes.get(name);
    }
    
    public void setAttrib(String name, String value)
    {
        stateAttributes.put(name, value);
    }
    
    public void clearAttribs()
    {
        stateAttributes.clear();
    }
    
    public boolean isNeedingPersistence()
    {
        return (stateAttributes.size() > 0);
    }
    
    public String getParentFolder()
    {
        return _parent;
    }
    
    public String getServer()
    {
    	return _server;
    }
    
    /**
     * Updates this filetrace using values pulled from the file object
     */
    public void updateFromFile(IFilesystemObject file)
    {
        // Overwrites only the three changeable fields. If the argument is a different file, name,
        // path, server and parent keep the values first captured.
        this._lastModified = file.getLastModifiedDate();
        this._created = file.getCreatedDate();
        this._size = file.getSize();
    }

    public String getFullPath() {
        return _fullPath;
    }

    public Date getLastModifiedDate() {
        return _lastModified;
    }

    public void setLastModified(Date lastModified) {
        this._lastModified = lastModified;
    }

    public Date getCreatedDate() {
        return _created;
    }

    public void setCreated(Date created) {
        this._created = created;
    }

    public long getSize() {
        return _size;
    }

    public void setSize(long size) {
        this._size = size;
    }

    public String getName() {
        return _name;
    }
    
    public boolean isFolder()
    {
    	return _isFolder;
    }

	public boolean exists()
	{
		// Unlike DeletedFileDetails, which answers false, a trace has no link to the file, so any
		// call fails.
		throw new UnsupportedOperationException("exists() is not implementable for a FileTrace as FileTrace " +
				"objects are not connected to an underlying file.");
	}
	
	public ITextFileStream getTextStream()
	{
		throw new FilesystemObjectException("FileTrace objects are used to cache certain file details " +
				"and are not connected to an underlying file.");
	}
}
