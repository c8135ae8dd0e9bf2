/*
 * Holds the settings for one tailer: identity, source url, the folder and file selector that pick
 * files, the line processor that receives each line, a refresh interval and two flags. The
 * constructor sets every field. id and forceFileRead have no setters, so they stay fixed once the
 * object is built.
 */
package com.ixnotor.semsources.sources.smbtail.core;

import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFileSelector;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFolder;

public class FileTailerConfig {

	private String id;
	private String name;
	private String url;
	private ITextFileLineProcessor lineProcessor;
	private IFolder folder;
	private int refreshSeconds;
	private IFileSelector fileSelector;
	private boolean recurseSubdirs;
	/**
	 * Defaults to false, but the constructor always overwrites it with its argument.
	 */
	private boolean forceFileRead =false;	

	
	public FileTailerConfig(String id,String name, String url, ITextFileLineProcessor lineProcessor,
			IFolder folder, int refreshMillis, IFileSelector fileSelector, boolean recurseSubdirs, boolean forceFileRead) 
	{
		this.id = id; 
		this.name = name;
		this.url = url;
		this.lineProcessor = lineProcessor;
		this.folder = folder;
		// The refreshMillis argument is stored unchanged. setRefreshMillis writes the same field,
		// and getRefreshSeconds returns it as-is, with no unit conversion anywhere.
		this.refreshSeconds = refreshMillis;
		this.fileSelector = fileSelector;
		this.recurseSubdirs = recurseSubdirs;
		this.forceFileRead = forceFileRead;
	}
	
	public String getId() {
		return id;
	}

	public boolean isForceFileRead() {
		return forceFileRead;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ITextFileLineProcessor getLineProcessor() {
		return lineProcessor;
	}

	public void setLineProcessor(ITextFileLineProcessor lineProcessor) {
		this.lineProcessor = lineProcessor;
	}

	public IFolder getFolder() {
		return folder;
	}

	public void setFolder(IFolder folder) {
		this.folder = folder;
	}

	public int getRefreshSeconds() {
		return refreshSeconds;
	}

	public void setRefreshMillis(int refreshMillis) {
		this.refreshSeconds = refreshMillis;
	}

	public IFileSelector getFileSelector() {
		return fileSelector;
	}

	public void setFileSelector(IFileSelector fileSelector) {
		this.fileSelector = fileSelector;
	}

	public boolean isRecurseSubdirs() {
		return recurseSubdirs;
	}

	public void setRecurseSubdirs(boolean recurseSubdirs) {
		this.recurseSubdirs = recurseSubdirs;
	}

	
	
}
