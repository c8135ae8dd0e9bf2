package com.ixnotor.semsources.sources.smbtail.foldermonitor;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.SmbTailProvider;
import com.ixnotor.semsources.sources.smbtail.TailStatus;
import com.ixnotor.semsources.sources.smbtail.core.EventResponse;
import com.ixnotor.semsources.sources.smbtail.core.Startable;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.FolderEvent.FolderEventType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * FolderMonitor runs according to a user-defined interval and monitors a
 * folder (and optionally its sub-folders).  An eventhandler is triggered
 * when filesystem changes occur.
 */
public class FolderMonitor extends Startable
{
    private static final ILogger log = FrameworksContext
            .getInstance().getLogger(FolderMonitor.class);
    /**
     * Monitor files.  Enables raising events for files.
     */
    public static final int MONITOR_FILES_FLAG = 0x01;

    /**
     * Monitor folders.  Enables raising events for folders.
     */
    public static final int MONITOR_FOLDERS_FLAG = 0x02;

    /**
     * Monitor files in all subfolders recursively.
     */
    public static final int MONITOR_RECURSIVELY_FLAG = 0x04;

    /**
     * Equals 0x07. assertFlagsValid rejects any bit outside this mask.
     */
    public static final int FULL_MASK = MONITOR_FILES_FLAG | MONITOR_FOLDERS_FLAG | MONITOR_RECURSIVELY_FLAG;

    protected final String name;

    protected final int _flags;

    protected final IFolder _rootFolderBeingMonitored;
    
    protected SmbTailProvider smbTailProvider;

    protected final int _refreshTimeSeconds;

    protected final IFolderEventHandler _eventHandler;

    protected final IFileSelector _fileSelector;

    protected final FileMonitorCache _cache;

    /**
     * Decides whether an entry missing from the cache is reported as Existing* or New*. run() sets
     * it back to true and clears it only after a scan finishes without a stop or an exception, so
     * a failed first scan still reports Existing on the retry.
     */
    private boolean _firstRun = true;

    protected boolean forceFileRead = false;
    
    /**
     * Rewritten at the end of every loop pass in run(). It is true only when the last pass
     * completed its scan and the Routine event.
     */
    private boolean lastConnectSuccess = true;
    
    /**
     * Creates a new FolderMonitor.  This object does not begin monitoring until it is run.
     * 
     * flags is a combination of the FolderMonitor.MONITOR_* flags.
     * refreshTimeSeconds is the number of seconds between scans
     * handler is called when monitored file system elements are changed/added/removed.  See FolderEvent.FolderEventType for a list of possible events.
     * fileSelector is used to filter files provided in the events raised by this class.  Use null to select all files.
     * 
     * 
     * forceFileRead
     *         By default, we will only read files when the modified time, created time, or size have
     *         changed from the last time we saw the file. Force read makes us ignore that
     *         and simply read them every time regardless of whether the file changed.
     *
     * @param name
     * @param folderToMonitor
     * @param monitorFlags
     * @param refreshTimeSeconds
     * @param handler
     * @param fileSelector
     * @param forceFileRead          true to process every file on every scan, false to only process new or modified files
     *
     */
    public FolderMonitor(String name, 
            IFolder folderToMonitor, 
            int monitorFlags, 
            int refreshTimeSeconds, 
            IFolderEventHandler handler, 
            IFileSelector fileSelector, 
            boolean forceFileRead,
            SmbTailProvider tailProvider
    )
    {
        // The thread name carries both the monitor name and the root path, so each instance can be
        // told apart in thread dumps and logs.
        super("Folder Monitor ["+name+"][" + folderToMonitor.getFullPath() + "]");
        this.name = name;
        if (log.isDebugEnabled())
        {
            log.debug( "Folder Monitor ["+folderToMonitor.getFullPath()+"] with flags {"+flagsToString(monitorFlags)+"} using file selector [ "+String.valueOf(fileSelector)+" ] every "+refreshTimeSeconds+"ms." );
        }
        // assert that monitorFlags is valid
        assertFlagsValid(monitorFlags);
        _rootFolderBeingMonitored = folderToMonitor;
        _flags = monitorFlags;
        // Values below 1 are rejected because run() sleeps for this many seconds times 1000
        // between scans.
        if(refreshTimeSeconds < 1) {
        	throw new IllegalArgumentException("Refresh time must be greater than zero."); 
        }
        _refreshTimeSeconds = refreshTimeSeconds;
        _eventHandler = handler;
        _fileSelector = fileSelector;
        // Each instance starts with an empty cache, so its first scan reports everything it finds
        // as Existing rather than New.
        _cache = new FileMonitorCache();
        this.forceFileRead = forceFileRead;
        this.smbTailProvider = tailProvider;
    }

    /**
     * Converts given flags to user-readable string.
     * @param monitorFlags
     * @return
     */
    private static String flagsToString(int monitorFlags)
    {
        StringBuilder sb = new StringBuilder();

        if (0 != (monitorFlags & MONITOR_FILES_FLAG))
        {
            sb.append("MONITOR_FILES_FLAG  ");
        }
        if (0 != (monitorFlags & MONITOR_FOLDERS_FLAG))
        {
            sb.append("MONITOR_FOLDERS_FLAG  ");
        }
        if (0 != (monitorFlags & MONITOR_RECURSIVELY_FLAG))
        {
            sb.append("MONITOR_RECURSIVELY_FLAG  ");
        }

        // Example: flags 0x09 give "MONITOR_FILES_FLAG   UNKNOWN: 0x8".
        int leftoverFlags = (monitorFlags & (~FULL_MASK));

        if (0 != leftoverFlags)
        {
            sb.append(" UNKNOWN: 0x" + Integer.toHexString(leftoverFlags));
        }

        return sb.toString();
    }

    /**
     * Throws IllegalArgumentException if the given flags are not valid for constructing a new FolderMonitor.
     * @param monitorFlags
     */
    private static void assertFlagsValid(int monitorFlags)
    {
        // check for any unknown flags set
        if (0 != (monitorFlags & (~FULL_MASK)))
        {
            throw new IllegalArgumentException("monitorFlags [0x" + Integer.toHexString(monitorFlags)
                    + "] has invalid or unsupported bits set.  Valid bits = [0x" + Integer.toHexString(FULL_MASK) + "]");
        }

        // check for files or folders being set
        if (0 == ((monitorFlags & MONITOR_FILES_FLAG) | (monitorFlags & MONITOR_FOLDERS_FLAG)))
        {
            throw new IllegalArgumentException(
                    "At least one of MONITOR_FILES_FLAG or MONITOR_FOLDERS_FLAG must be set.");
        }
    }

    /**
     * A file is of interest when it is not a folder and the selector, if set, accepts it.
     * Deleted-file traces are also passed in here.
     */
    boolean isFileOfInterest(IFilesystemObject file)
    {
        // The selector is asked before the folder test, so a selector that keeps state also sees
        // folders.
        boolean isOfInterest = (null == _fileSelector) || _fileSelector.select(file);
        boolean result = ((!file.isFolder()) && isOfInterest);

        if (log.isDebugEnabled())
        {
            if (result)
            {
                log.debug("WANT FILE: [%s] vs selection criteria: [%s]", new Object[]{file.getFullPath(), String.valueOf(_fileSelector)});
            }
        }

        return result;
    }

    /**
     * A folder is of interest only if MONITOR_RECURSIVELY_FLAG is set; otherwise no events will be raised for this item.
     * @param folder
     * @return
     */
    boolean isFolderOfInterest(IFolder folder)
    {
        String folderName = folder.getName();
        if (folderName.endsWith("/")) {
            folderName = folderName.substring(0, folderName.length() - 1);
        }
        
        boolean recursive = ((_flags & MONITOR_RECURSIVELY_FLAG) == MONITOR_RECURSIVELY_FLAG); 

        if (recursive && log.isDebugEnabled())
        {
            log.debug("WANT FOLDER: [%s]", new Object[]{folder.getFullPath()});
        }

        return recursive;
    }

    /**
     * Returns true if any bit of flag is set, not only when all of them are.
     */
    boolean isFlagSet(int flag)
    {
        return (0 != (_flags & flag));
    }

    /**
     * If reading is forced, or the file has a different creation time, last modified date or size from the
     * one in the cache, update the FileTrace and raise a modified event.
     * @param ft
     * @param file
     * @param folderBeingMonitored
     */
    private EventResponse checkAndDispatchModifiedEvent(FileTrace ft, IFilesystemObject file,
            IFolder folderBeingMonitored)
    {
        FolderEventType et;
        EventResponse response;

        final boolean createdChanged = !ft.getCreatedDate().equals(file.getCreatedDate());
        final boolean modifiedChanged = !ft.getLastModifiedDate().equals(file.getLastModifiedDate());
        final boolean sizeChanged = ft.getSize() != file.getSize();

        // With forceFileRead set, every cached entry raises a Modified event on every scan.
        final boolean doRead = forceFileRead || createdChanged || modifiedChanged || sizeChanged ;

        if (log.isDebugEnabled())
        {
            log.debug("checkAndDispatchModifiedEvent " + (doRead ? "reading" : "ignoring") + " '" + file.getName() + "': [%b] ... why? forceFileRead[%b] .. createdChange[%b] .. modifiedChange[%b] .. sizeChanged[%b]",
                    new Object[]{doRead, forceFileRead, createdChanged, modifiedChanged, sizeChanged});
        }

        if (doRead)
        {
            // update file trace
            ft.updateFromFile(file);

            et = file instanceof IFolder ? FolderEventType.ModifiedFolder : FolderEventType.ModifiedFile;
            response = _eventHandler.handle(new FolderEvent(et, file, folderBeingMonitored));
        }
        else
        {
            response = EventResponse.Continue;
        }

        return response;
    }

    /**
     * Raise DeleteFile event for each file in deletedFiles.
     * 
     * Folders in deletedFiles are skipped.
     * 
     * @param deletedFiles
     * @param folderBeingMonitored
     * @param traceCache
     *            The fileTrace cache is where the last seen described state of all the files were saved. After
     *            determining which file has been deleted, must be removed from this object
     * @return
     */
    private EventResponse raiseDeletedFileEvents(Map<String, FileTrace> deletedFiles, IFolder folderBeingMonitored, Map<String, FileTrace> traceCache)
    {
        if (log.isDebugEnabled()) {
            log.debug("raiseDeletedFileEvents  Processing deleted files in: " + folderBeingMonitored.getFullPath());
        }
        
        EventResponse eventResponse = EventResponse.Continue;

        // deleted files cache starts with all entries and we eliminate those that we actually find.
        // What remains at the end are those that have been deleted.
        if (deletedFiles.size() > 0)
        {
            for (FileTrace trace : deletedFiles.values())
            {
                if (!trace.isFolder())
                {
                    if (log.isDebugEnabled()) {
                        log.debug("raiseDeletedFileEvents  Deleted file found [" + trace.getFullPath() + "] - removing from trace cache.");
                    }
                    // remove from the cache
                    traceCache.remove(trace.getFullPath());

                    // raise an event for this in case we want to log or take action.
                    if (isFileOfInterest(trace))
                    {
                        eventResponse = _eventHandler.handle(new FolderEvent(
                                FolderEventType.DeletedFile,
                                new DeletedFileDetails(trace),
                                folderBeingMonitored));    
                        if (EventResponse.Stop == eventResponse)
                        {
                            // Traces not reached after a Stop stay in the cache. They come back as
                            // candidates on the next scan.
                            return eventResponse;
                        }
                    }
                }
            }

        }
        
        // Returns the handler's last response, or Continue if nothing of interest was deleted.
        return eventResponse;
    }

    /**
     * Raise all file events for the given folder
     * @param folderToMonitor
     * @return
     */
    private EventResponse raiseFileEvents(IFolder folderToMonitor)
    {
        List<IFilesystemObject> files = folderToMonitor.getFiles();
        
        // A null listing sets a warning status and leaves the cache untouched. Nothing is reported
        // as deleted because of a failed listing.
        if (files == null) {
            smbTailProvider.updateTailStatus(TailStatus.RUNNING_WITH_WARN);
            return EventResponse.Continue;
        }
        
        if (log.isDebugEnabled()) 
        {
            log.debug("raiseFileEvents  processing [%d] files", new Object[]{files.size()});
        }

        if(_fileSelector != null) {
        	// The selector sees the whole listing before any select() call on its entries.
        	_fileSelector.seed(files);
        }

        EventResponse eventResponse = EventResponse.Continue;
        // One map per folder, keyed by full path, holds both file and subfolder traces. Whichever
        // of this method and raiseFolderEvents runs first for a folder creates the map.
        Map<String, FileTrace> fileCache = _cache.getCacheForFolder(folderToMonitor.getFullPath());
        if (null == fileCache)
        {
            if (log.isDebugEnabled()) 
            {
                log.debug("raiseFileEvents  adding cache for folder [%s]", new Object[]{folderToMonitor.getFullPath()});
            }
            fileCache = new ConcurrentHashMap<String, FileTrace>();
            _cache.addCacheForFolder(folderToMonitor.getFullPath(), fileCache);
        }

        // This is a copy, so removing candidates never touches the cache itself.
        Map<String, FileTrace> deletedFileCandidates = new HashMap<String, FileTrace>(fileCache); // code deletes a FileTrace for each file we find in the folder
        // deletedFileCandidates will then have only those that were deleted

        for (IFilesystemObject file : files)
        {
        	if(shouldStop()) {
        		if (log.isDebugEnabled())
                {
                    log.debug("exiting folder processing as 'shouldStop()' is now true");
                }
        		
        		// Returning here skips deletion handling, so cached traces of files not yet
        		// visited survive this scan.
        		return EventResponse.Stop;
        	}
        	
            String fileUniqueName = file.getFullPath();

            // we found this one on the system again.
            deletedFileCandidates.remove(fileUniqueName);

            // raise event if the file is of interest
            if (isFileOfInterest(file))
            {
                FileTrace trace = fileCache.get(fileUniqueName);

                if (trace != null)
                {
                	if (log.isDebugEnabled()) {
                        log.debug("raiseFileEvents " + file.getName() + " calling check and dispatch");
                    }
                	// check and raise modified
                	
                    eventResponse = checkAndDispatchModifiedEvent(trace, file, folderToMonitor);
                }
                else
                {
                	  if (log.isDebugEnabled()) {
                          log.debug("raiseFileEvents " + file.getName() + " trace was null calling event reponse to handle new file");
                      }

                    // trace was not found.  new file
                    FolderEventType eventType = _firstRun ? FolderEventType.ExistingFile : FolderEventType.NewFile;
                    // The trace is stored before the handler runs, so a file is reported as new at
                    // most once even if the handler stops.
                    fileCache.put(fileUniqueName, new FileTrace(file));
                    eventResponse = _eventHandler.handle(
                    		new FolderEvent(eventType, file, folderToMonitor));
                }
            }

            // A Stop skips the deletion pass below as well.
            if (EventResponse.Stop == eventResponse)
            {
                // stop processing 
                break;
            }
        }

        // raise deleted file events only if EventResponse was not a 'Stop'
        // and there are files left in the cache.
        if ((EventResponse.Stop != eventResponse) && (deletedFileCandidates.size() > 0))
        {
            eventResponse = raiseDeletedFileEvents(deletedFileCandidates, folderToMonitor, fileCache);
            
           
        }
        
        if (log.isDebugEnabled()) {
            log.debug("raiseFileEvents  Finished processing file events for: " + folderToMonitor.getFullPath());
        }

        return eventResponse;
    }

    /**
     * 
     * Raise all Folder events for folders contained in the givenFolder
     * 
     * @param subFolders
     *            - list of folders to process
     * @param folderToMonitor
     *            - The folder whose files are being processed
     * @return Returns EventResponse.Stop if handler() returns EventResponse.Stop; otherwise, result is Continue.
     */
    private EventResponse raiseFolderEvents(List<IFolder> subFolders, IFolder folderToMonitor)
    {
        EventResponse eventResponse = EventResponse.Continue;

        // The lookup path matches the one raiseFileEvents uses for the same map.
        Map<String, FileTrace> folderCache = _cache.getCacheForFolder(folderToMonitor.getFullPath());
        if (null == folderCache)
        {
            folderCache = new ConcurrentHashMap<String, FileTrace>();
            _cache.addCacheForFolder(folderToMonitor.getFullPath(), folderCache);
        }

        for (IFolder subFolder : subFolders)
        {
        	if(shouldStop()) {
        		if (log.isDebugEnabled())
                {
                    log.debug("exiting folder processing as 'shouldStop()' is now true");
                }
        		
        		return EventResponse.Stop;
        	}
        	
            // Always true here, since only the recursive flag decides it. Without that flag no
            // folder events are raised.
            if (isFolderOfInterest(subFolder))
            {
                // find the trace in the cache for the given folder
                if (folderCache.containsKey(subFolder.getFullPath()))
                {
                    eventResponse = checkAndDispatchModifiedEvent(folderCache.get(subFolder.getFullPath()), subFolder, folderToMonitor);
                }
                else
                {
                    // not in the folder event cache; raise NewFolder / ExistingFolder event
                    FolderEventType eventType = _firstRun ? FolderEventType.ExistingFolder : FolderEventType.NewFolder;
                    
                    if (log.isDebugEnabled()) {
                        log.debug("raiseFolderEvents  " + subFolder.getFullPath() + " folder was not the cache, raising " + eventType + " event.");
                    }
                    folderCache.put(subFolder.getFullPath(), new FileTrace(subFolder));
                    eventResponse = _eventHandler.handle(new FolderEvent(eventType, subFolder, folderToMonitor));
                }
            }
            
            if (EventResponse.Stop == eventResponse)
            {
                break;
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("raiseFolderEvents  Finished processing any folder events for: " + folderToMonitor.getFullPath());
        }
        
        return eventResponse;
    }

    /**
     * @param folderToMonitor
     * @return Returns EventResponse.Stop if the user indicated that we should stop.
     */
    private EventResponse processFolder(IFolder folderToMonitor)
    {
        if (log.isDebugEnabled()) 
        {
            log.debug("processFolder  Processing folder[%s]", new Object[]{folderToMonitor.getFullPath()});
        }
        
        // An identity comparison: the status is reset to RUNNING once per scan, at the root. Any
        // warning set later in the same scan lasts until the next scan.
        if(folderToMonitor == _rootFolderBeingMonitored) {
        	smbTailProvider.updateTailStatus(TailStatus.RUNNING);
        }
        
        // This exception is caught in run() and turned into a MonitoringException event. A
        // subfolder that vanishes mid-scan ends the whole scan this way.
        if(!folderToMonitor.exists()) {
        	throw new FileMonitorException("Folder [" + folderToMonitor.getFullPath() + "] does not exist or has been removed from the server.");
        }
        
        EventResponse eventResponse = EventResponse.Continue;

        if (0 != (_flags & MONITOR_FILES_FLAG))
        {
            eventResponse = raiseFileEvents(folderToMonitor);
        }

        // every folder gets its subfolders checked even if we aren't raising events for them.  
        // We only raise events for the folder if MONITOR_FOLDERS_FLAG is set
        List<IFolder> subFolders = folderToMonitor.getSubfolders();

        
        // Only this folder's folder events and recursion are skipped. The parent's loop carries on
        // with its other subfolders.
        if (subFolders == null) {
             smbTailProvider.updateTailStatus(TailStatus.RUNNING_WITH_WARN);
             return eventResponse;
        }
        // raise all folder events
        if (eventResponse != EventResponse.Stop && 0 != (_flags & MONITOR_FOLDERS_FLAG))
        {
            eventResponse = raiseFolderEvents(subFolders, folderToMonitor);
            
        }

        // if we aren't monitoring any folders recursively, then we are done.
        if (eventResponse != EventResponse.Stop && 0 != (_flags & MONITOR_RECURSIVELY_FLAG) && subFolders.size() > 0)
        {
            // This recurses through processSubfolders, so the call depth follows the depth of the
            // folder tree.
            eventResponse = processSubfolders(subFolders, folderToMonitor);
        }

        return eventResponse;
    }

    /**
     * Recursively processes the subfolders of the given folders.
     * @param subFolders
     * @param folderToMonitor
     * @return
     */
    private EventResponse processSubfolders(List<IFolder> subFolders, IFolder folderToMonitor)
    {
        if (log.isDebugEnabled()) 
        {
            log.debug("processSubfolders  Processing subfolders of [%s]", new Object[]{folderToMonitor.getFullPath()});
        }
        
        EventResponse eventResponse = EventResponse.Continue;

        for (IFolder folder : subFolders)
        {
        	if(shouldStop()) {
        		if (log.isDebugEnabled())
                {
                    log.debug("exiting folder processing as 'shouldStop()' is now true");
                }
        		
        		return EventResponse.Stop;
        	}
        	
            if (!isFolderOfInterest(folder))
            {
                continue;
            }

            eventResponse = processFolder(folder);
            if (EventResponse.Stop == eventResponse)
            {
                break;
            }
        }

        return eventResponse;
    }

    public IFolder getRootFolderBeingMonitored()
    {
        return _rootFolderBeingMonitored;
    }
    
    public boolean isLastConnectSuccess() {
		return lastConnectSuccess;
	}

    /**
     * Scans the root folder every refresh interval until stopped, interrupted, or the event handler requests a stop.
     */
    @Override
    public void run()
    {
        _firstRun = true;
        
        while (!Thread.currentThread().isInterrupted() && !shouldStop())
        {
        	boolean currentRunSuccess = false;
        	
            try
            {
                if (log.isDebugEnabled())
                {
                    log.debug("");
                    log.debug("run() MONITOR LOOP START");
                }

                // A Stop ends the monitor for good. The finally block still runs and records this
                // pass as unsuccessful.
                if (processFolder(_rootFolderBeingMonitored) == EventResponse.Stop)
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("run() folder processor indicated a stop request.  Terminating monitor.");
                    }
                    
                    return;
                }

                // The response to the Routine event is ignored.
                _eventHandler.handle(new FolderEvent(FolderEventType.Routine));
                
                _firstRun = false;
                
                currentRunSuccess = true;
                
                // The sleep happens only after a successful pass. After a handled exception the
                // loop starts the next scan at once.
                Thread.sleep(_refreshTimeSeconds * 1000);
            }
            catch (Exception e)
            {
                // An interrupt during the sleep ends the monitor without reaching the handler.
                if (e instanceof InterruptedException)
                {
                    if (log.isDebugEnabled())
                        log.debug("run() Stopping by request (Interrupt)");
                    return;
                }

                if (EventResponse.Stop == _eventHandler.handle(new FolderEvent(FolderEventType.MonitoringException,
                        _rootFolderBeingMonitored, _rootFolderBeingMonitored, e)))
                {
                    log
                            .error("run() Folder event handler requested a stop after processing an exception of type ["
                                    + e.getClass().getSimpleName() + "]. Stopping.");
                    return;
                }
                
                log
                        .warn("run() Folder event handler requested to continue after handling an exception of type ["
                                + e.getClass().getSimpleName() + "]. Continuing.");
            } finally {
            	// This also runs on every return path inside the try block.
            	lastConnectSuccess = currentRunSuccess;
            }
        }
    }

    @Override
    public FolderMonitor clone()
    {
        // The copy shares the handler, selector and provider instances, but gets a new empty cache
        // and has not been started.
        return new FolderMonitor(name, _rootFolderBeingMonitored, _flags, _refreshTimeSeconds, _eventHandler, _fileSelector, forceFileRead, smbTailProvider);
    }
}
