/*
 * Adapts a java.io.File to IFilesystemObject so FolderMonitor can scan the local disk. Path, name,
 * size, modification time and folder status are read from the File on each call. Attributes are
 * kept in an in-memory map that belongs to this instance.
 */
package com.ixnotor.semsources.sources.smbtail.foldermonitor;

import com.ixnotor.semsources.sources.smbtail.streams.ITextFileStream;
import com.ixnotor.semsources.sources.smbtail.streams.LocalTextFileStream;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LocalFile implements IFilesystemObject {
	
	protected File local;
	
	private Map<String,String> stateAttributes = new HashMap<String,String>();
	
	/**
	 * Fixed at the epoch and never reassigned, so getCreatedDate always returns the same value.
	 * FolderMonitor's created-date comparison therefore never reports a change for local files;
	 * only size and modification time can.
	 */
	private Date creationTime = new Date(0);
	
	public LocalFile(String localPath) {
		this(new File(localPath));
	}

	@Override
	public String getParentFolder() {
		return local.getParent();
	}

	public LocalFile(File local) {
		this.local = local;
	}

	@Override
	public void clearAttribs() {
		stateAttributes.clear();
	}

	@Override
	public boolean exists() {
		return local.exists();
	}

	@Override
	public String getAttrib(String name) {
		return stateAttributes.get(name);
	}

	@Override
	public Map<String, String> getAttribs() {
		// Returns the live map rather than a copy, so changes a caller makes to it show up in
		// later getAttrib calls.
		return stateAttributes;
	}

	@Override
	public Date getCreatedDate() throws FilesystemObjectException {
		return creationTime;
	}

	@Override
	public String getFullPath() throws FilesystemObjectException {
		return local.getAbsolutePath();
	}

	@Override
	public Date getLastModifiedDate() throws FilesystemObjectException {
		return new Date(local.lastModified());
	}

	@Override
	public String getName() throws FilesystemObjectException {
		return local.getName();
	}

	@Override
	public String getServer() {
		return "127.0.0.1";
	}

	@Override
	public long getSize() throws FilesystemObjectException {
		return local.length();
	}

	@Override
	public ITextFileStream getTextStream() {
		return new LocalTextFileStream(local);
	}

	@Override
	public boolean isFolder() throws FilesystemObjectException {
		return local.isDirectory();
	}

	@Override
	public boolean isNeedingPersistence() {
		return false;
	}

	@Override
	public void setAttrib(String name, String value) {
		stateAttributes.put(name, value);
	}
}
