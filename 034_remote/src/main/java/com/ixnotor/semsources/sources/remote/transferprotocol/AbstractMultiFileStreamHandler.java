/*
 * Builds, on each poll, the list of remote files to stream, using session state kept between polls
 * to re-offer files left from the previous call before looking for new ones. getStreamList waits
 * for the launch time, connects and lists files through the subclass's listFiles. It then either
 * re-checks the saved list from the saved index onward or, when nothing is pending, runs
 * filterFiles over the listing and saves a new list and index. Subclasses decide which names count
 * through isFileToStream and whether seen files are skipped through isIgnoringDuplicates.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.remote.ProviderSystemStatusLineItem;
import com.ixnotor.semsources.sources.remote.RemoteStreamException;
import com.ixnotor.semsources.sources.remote.RemoteStreamHandler;
import com.ixnotor.semsources.sources.remote.RemoteStreamReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractMultiFileStreamHandler extends
        RemoteStreamHandler {

    private static final ILogger logger = FrameworksContext.getInstance().getLogger(AbstractMultiFileStreamHandler.class);

    /**
     * Called once per poll after connect; its one result feeds both the pending-file check and the
     * new-file scan.
     */
    protected abstract IFile[] listFiles() throws RemoteStreamException;
    
    /**
     * Decides by bare file name, not path, whether a listed file is a candidate; the scan and the
     * existence check both apply it.
     */
    protected abstract boolean isFileToStream(String fileName);
    
    /**
     * When true, a file whose path is already in the saved list is recorded as overlap and not
     * returned again; when false every matching file is returned as new.
     */
    protected abstract boolean isIgnoringDuplicates();
    
    @Override
    public List<RemoteStreamReference> getStreamList() throws RemoteStreamException {
        if(logger.isDebugEnabled())
            logger.debug("building remote stream reference list");
        
		// Returned empty when the launch-time wait fails, with no connection made and no state
		// changed.
		List<RemoteStreamReference> refs = new ArrayList<RemoteStreamReference>();
		
		// wait for launch time
        if (!waitForLaunchTime())
            return refs;
        
        // attempt to login
        connect();
        
		try {
			IFile[] files = listFiles();
			
			// The saved list is a List's toString form, such as "[/in/a.log, /in/b.log]";
			// stripping the brackets and splitting on ", " gives back the two paths, and "[]"
			// (length 2) leaves the list empty.
			String oldFiles = getSession().getStateAttributes("remoteFileList");

			List<String> oldFileList = new ArrayList<String>();
			if(oldFiles != null && oldFiles.length() > 2)
				oldFileList.addAll(Arrays.asList(oldFiles.substring(1, oldFiles.length()-1).split(", ")));
			
			// Position in the saved list where entries not consumed by the last call begin; a
			// missing attribute means 0.
			int remoteFileIndex = 0;
			
			if (getSession().getStateAttributes("remoteFileIndex") != null)
			    remoteFileIndex = Integer.parseInt(getSession().getStateAttributes("remoteFileIndex"));

			// Example: saved [a, b, c] with index 1 re-checks b and c only; an index equal to the
			// list size, or negative, goes straight to the new-file scan.
			if (remoteFileIndex >= 0 && remoteFileIndex < oldFileList.size()) {
				if(logger.isDebugEnabled())
					logger.debug("remoteFileIndex is less than size of remoteFileList, checking for files that were missed during last exceution");
				
				int initialOldFileListSize = oldFileList.size();
				
				Iterator<String> it = oldFileList.iterator();
				int i = 0;
				// The counter i tracks the position in the original list, so entries before the
				// index are stepped over unchecked; removals happen only at or after the index, so
				// the saved index keeps its meaning.
				while (it.hasNext()) {
					// only iterate through the ones that were not consumed from the last call
					if (i >= remoteFileIndex) {
						String oldFile = it.next();
						
						if (oldFileStillExists(oldFile, files)) {
							if (logger.isDebugEnabled()) 
								logger.debug("Adding file [%s] to reference list", oldFile);
							
						    RemoteStreamReference ref = new RemoteStreamReference();
	                        ref.setRemoteFile(oldFile);
	                        refs.add(ref);
						} else {
							// dont forget to remove it from the remoteFileList
						    if (logger.isDebugEnabled()) 
						        logger.debug("File [%s] no longer exists in remote directory, removing from remoteFileList", oldFile);
						    
						    it.remove();
						}
					} else {
						it.next();
					}
					i++;
				}
				// if we removed any file not longer in remote directory, lets update our oldFileList state
				if (initialOldFileListSize != oldFileList.size()) {
				    getSession().setStateAttribute("remoteFileList", oldFileList.toString());
				    getSession().saveState();
				}
			}
			
			// don't retrieve any more files if we are already going to process some old ones
			if (refs.size() == 0) {
				FilteringContainer fc = new FilteringContainer(oldFileList, refs);
				
				filterFiles(files, fc);
				
				// Seen files go first so the index marks where this poll's new files begin; with
				// duplicates not ignored the overlap is empty and the index is 0.
				remoteFileIndex = fc.overlap.size();
	
				// add "new" files to the overlap container
				fc.overlap.addAll(fc.newfiles);

				if (logger.isDebugEnabled())
					logger.debug("retrieved %d new files", fc.newfiles.size());
				
				// save the state for the next poll
				// these updates only happen when no old files were pending
				getSession().setStateAttribute("remoteFileList", fc.overlap.toString());
				getSession().setStateAttribute("remoteFileIndex",  String.valueOf(remoteFileIndex));

	            // Save state after every transaction
	            getSession().saveState();
			}
				
			if(logger.isDebugEnabled()) {
				StringBuffer dbg = new StringBuffer("got file list: ");
				for(int i=0;i<refs.size();i++) {
					if(i!=0) dbg.append(", ");
					dbg.append(refs.get(i).getRemoteFile()) ;
				}
				logger.debug(dbg.toString());
			}
			
            // Inside the try, so a failing disconnect is caught, disconnect is tried once more and
            // the error is wrapped.
            disconnect();
			
		} catch (Exception e) {
			// Errors from this cleanup disconnect are dropped so the original cause is the one
			// reported.
			try { disconnect(); } catch (Exception de) {}
			throw new RemoteStreamException("unable to list files", e);
		}
        // This pauses 5 seconds before returning the list; an interruption keeps the interrupt flag.
        try { Thread.sleep(5000); } catch(InterruptedException e) { Thread.currentThread().interrupt(); }
		return refs;
	}
	
    /**
     * Results of one scan: overlap holds paths already in the saved list, newfiles the rest, and
     * refs is the caller's result list, which gets only the new ones.
     */
    private static class FilteringContainer {
        List<String> overlap = new ArrayList<String>();
        List<String> newfiles = new ArrayList<String>();
        List<String> oldFileList; // never modified, only used for comparing contents
        List<RemoteStreamReference> refs; // added to as new ones are found
        
        public FilteringContainer(List<String> oldFileList, List<RemoteStreamReference> refs) {
            this.oldFileList = oldFileList;
            this.refs = refs;
        }
    }
    
    /**
     * Depth-first scan: a matching file goes to overlap, or to newfiles plus a sized reference; a
     * directory is descended only in recursive mode and otherwise skipped. An unlistable
     * subdirectory is logged, both status items are set to WARN, and the scan goes on with its
     * siblings.
     */
    protected void filterFiles(IFile[] files, FilteringContainer fc) throws Exception {
        int count = 0;
        
        // filter only valid files
        for(IFile file : files) {
            try {
                if(file==null || file.getName()==null) continue;  // skip null entries in the listing
            } catch(NullPointerException npe) {
                // A getName that throws NullPointerException is handled like a null name.
                continue;
            }
            
            if (file.isDirectory()) {
                 if (getConfig().isRecursive()) {
                     if (logger.isDebugEnabled()) 
                         logger.debug("[%s] is a directory... listing files...", file.getAbsolutePath());
                     
                     try {
                         filterFiles(file.listFiles(getConfig()), fc);
                     } catch (Exception e) {
                         logger.error("Identified [%s] as a directory, but could not list files. All subdirectories and files will be skipped.", file.getAbsolutePath(), e);
                         super.getStatusProxy().updateStatusItem(ProviderSystemStatusLineItem.FILE_TRANSFER_STATUS, StatusType.WARN, "While recursively scanning remote directory, encountered unreadable subdirectory. See error log for more details");
                         super.getStatusProxy().updateStatusItem(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.WARN, "One or more remote directories could not be accessed, some desired events may not be collected");
                     }
                 }
            }
            else {
                boolean returnFile = isFileToStream(file.getName());
                
                if (returnFile) {
                    if(logger.isDebugEnabled())
                        logger.debug("adding reference to file [%s]", file.getAbsolutePath());
                    
                    count++;
                    
                    RemoteStreamReference theRef = new RemoteStreamReference();
                    String filename = file.getAbsolutePath();
                    
                    theRef.setRemoteFile(filename);
                    theRef.setFileSize(file.getSizeInBytes());
                    
                    // A path seen before is still returned as new when duplicates are not ignored.
                    if (fc.oldFileList.contains(filename) && isIgnoringDuplicates()) {
                        fc.overlap.add(filename);
                    }
                    else {
                        fc.newfiles.add(filename);
                        fc.refs.add(theRef);
                    }
                }
            }
        }
    }
    
    /**
     * Depth-first search that returns on the first entry passing isFileToStream whose absolute
     * path equals the saved one. In recursive mode directories are searched, never compared;
     * otherwise a directory is tested by name like a file. An unlistable subdirectory is logged
     * and flagged as in filterFiles and counts as not holding the file.
     */
    protected boolean oldFileStillExists(String oldFile, IFile[] files) throws Exception {
        for(IFile file : files) {
            try {
                if(file==null || file.getName()==null) continue;  // skip null entries in the listing
            } catch(NullPointerException npe) {
                continue;
            }
            
            if (getConfig().isRecursive()) {
                if (file.isDirectory()) {
                    try {
                        if (oldFileStillExists(oldFile, file.listFiles(getConfig()))) {
                            return true; // once we find it, stop everything!!
                        }
                    } catch (Exception e) {
                        logger.error("Identified [%s] as a directory, but could not list files. All subdirectories and files will be skipped.", file.getAbsolutePath(), e);                        
                        super.getStatusProxy().updateStatusItem(ProviderSystemStatusLineItem.FILE_TRANSFER_STATUS, StatusType.WARN, "While recursively scanning remote directory, encountered unreadable subdirectory. See error log for more details");
                        super.getStatusProxy().updateStatusItem(ProviderSystemStatusLineItem.EVENT_COLLECTION_STATUS, StatusType.WARN, "One or more remote directories could not be accessed, some desired events may not be collected");
                    }
                    continue;
                }
            }
            
            boolean returnFile = isFileToStream(file.getName());
            
            if (returnFile) {
                String filename = file.getAbsolutePath();
                
                if (filename.equals(oldFile)) {
                    return true;
                }
            }
        }
        
        return false;
    }

}
