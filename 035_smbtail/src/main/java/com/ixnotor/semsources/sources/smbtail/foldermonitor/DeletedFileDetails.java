/*
 * Presents a file that has already been deleted through the IFilesystemObject interface. Name,
 * full path, server, parent folder and dates come from the FileTrace captured before the deletion.
 * Size is reported as zero, it is never a folder and it never exists. It keeps its own attribute
 * map rather than the trace's, and any attribute set on it marks it as needing persistence. Asking
 * it for a text stream fails on every call.
 */
package com.ixnotor.semsources.sources.smbtail.foldermonitor;

import com.ixnotor.semsources.sources.smbtail.streams.ITextFileStream;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Client-oriented wrapper for a deleted file.  Fields within this class
 * are stored upon deletion events, but the underlying file no longer
 * exists.
 * 
 *
 */
public class DeletedFileDetails implements IFilesystemObject
{

    /**
     * Snapshot from before the deletion; every identity and date getter reads from it, so a null
     * trace makes those calls throw NullPointerException.
     */
    private final FileTrace _fileInfo;
    /**
     * Starts empty for each instance and is not filled from the trace's own attributes.
     */
    private Map<String, String> stateAttributes = new HashMap<String, String>();
    
    public DeletedFileDetails(FileTrace ft)
    {
        super();
        _fileInfo = ft;
    }

    public String getParentFolder()
    {
        return _fileInfo.getParentFolder();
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
    
    /**
     * True from the first setAttrib until clearAttribs empties the map.
     */
    public boolean isNeedingPersistence()
    {
        return (stateAttributes.size() > 0);
    }
    
    public String getServer()
    {
        return _fileInfo.getServer();
    }
    
    public Date getCreatedDate() throws FilesystemObjectException
    {
        return _fileInfo.getCreatedDate();
    }

    public String getFullPath() throws FilesystemObjectException
    {
        return _fileInfo.getFullPath();
    }

    public Date getLastModifiedDate() throws FilesystemObjectException
    {
        return _fileInfo.getLastModifiedDate();
    }

    public String getName() throws FilesystemObjectException
    {
        return _fileInfo.getName();
    }

    /**
     * Answers zero rather than the last size recorded in the trace.
     */
    public long getSize() throws FilesystemObjectException
    {
        return 0;
    }

    public boolean isFolder() throws FilesystemObjectException
    {
        return false;
    }

    public boolean exists()
    {
        return false;
    }
    
    public ITextFileStream getTextStream()
    {
        // Unchecked, since the method declares no throws clause; callers can avoid it because
        // exists() always returns false here.
        throw new FilesystemObjectException("Cannot stream a deleted file.");
    }
    
}
