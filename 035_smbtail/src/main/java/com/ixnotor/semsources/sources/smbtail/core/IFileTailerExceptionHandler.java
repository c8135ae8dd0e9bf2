/*
 * Maps a folder event to an EventResponse; setTailer supplies the BasicFileTailer the handler acts
 * for.
 */
package com.ixnotor.semsources.sources.smbtail.core;

import com.ixnotor.semsources.sources.smbtail.foldermonitor.FolderEvent;

public interface IFileTailerExceptionHandler {

	public EventResponse handle(FolderEvent event);
	public void setTailer(BasicFileTailer tailer);
	
}
