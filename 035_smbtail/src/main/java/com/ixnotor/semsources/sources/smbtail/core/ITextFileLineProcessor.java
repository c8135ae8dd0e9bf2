/*
 * Callback for tailed text files: it gives the charset to read a file with, takes each line and
 * returns an EventResponse, and receives the file's persisted properties.
 */
package com.ixnotor.semsources.sources.smbtail.core;

import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;

import java.nio.charset.Charset;

public interface ITextFileLineProcessor {
	
	public EventResponse processLine(IFilesystemObject file, String line); 
	public Charset getExpectedEncoding(IFilesystemObject file);
	public void retrievePersistence(IFilesystemObject file, FileTailerProperties props);
	
}
