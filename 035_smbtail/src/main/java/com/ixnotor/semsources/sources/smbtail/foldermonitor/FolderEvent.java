/*
 * Fixed record of one monitoring notification: an event type plus the file, folder and error it
 * concerns, any of which may be null. Each field is set once in the constructor. The two shorter
 * constructors delegate to the four-argument one. That constructor rejects only a
 * MonitoringException event without a Throwable; no other combination of type and arguments is
 * checked.
 */
package com.ixnotor.semsources.sources.smbtail.foldermonitor;

public class FolderEvent
{
    public enum FolderEventType {
        Routine,
        MonitoringException,
        NewFile,
        ModifiedFile,
        DeletedFile,
        NewFolder,
        ModifiedFolder,
        ExistingFile,
        ExistingFolder
    }

    private final FolderEventType _eventType;
    private final IFilesystemObject _fileDetails;
    private final IFolder _folderDetails;
    private final Throwable _throwable;
    
    /**
     * Throwable is null here, so calling this with MonitoringException always throws
     * IllegalArgumentException.
     */
    public FolderEvent(FolderEventType eventType)
    {
        this(eventType, null, null, null);
    }
    
    /**
     * Also passes a null throwable, so MonitoringException is rejected here too.
     */
    public FolderEvent(FolderEventType eventType, IFilesystemObject file, IFolder folder)
    {
        this(eventType, file, folder, null);
    }
    
    public FolderEvent(FolderEventType eventType, IFilesystemObject file, IFolder folder, Throwable t)
    {
        // The only validation; for example, a NewFile event with a null file and a null folder is
        // accepted.
        if (eventType == FolderEventType.MonitoringException && t == null)
        {
            throw new IllegalArgumentException("Cannot generate a FolderEvent of event type " +
                    FolderEventType.MonitoringException + " without providing the Throwable it is reporting.");
        }
        _eventType = eventType;
        _fileDetails = file;
        _folderDetails = folder;
        _throwable = t;
    }
    
    public FolderEventType getEventType()
    {
        return _eventType;
    }
    
    public IFilesystemObject getFileObject()
    {
        return _fileDetails;
    }
    
    public IFolder getFolderObject()
    {
        return _folderDetails;
    }
    
    /**
     * Non-null for every MonitoringException event; other types may carry a throwable or null.
     */
    public Throwable getException()
    {
        return _throwable;
    }

}
