package com.ixnotor.semsources.sources.smbtail.foldermonitor;

import com.ixnotor.semsources.sources.smbtail.core.EventResponse;

/**
 * Called on the monitor thread, one event at a time. Its response to Routine events is ignored.
 */
public interface IFolderEventHandler
{
    /**
     * Runs when an event of interest occurs.
     * @return Return EventResponse.Continue to continue processing. Returning EventResponse.Stop stops the FolderMonitor
     */
    EventResponse handle(FolderEvent event);
}
