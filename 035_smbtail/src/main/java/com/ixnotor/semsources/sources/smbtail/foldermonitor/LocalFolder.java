/*
 * Extends LocalFile with directory listing. Each listing method makes one listFiles call and keeps
 * either the plain files or the subfolders, wrapped as LocalFile or LocalFolder.
 */
package com.ixnotor.semsources.sources.smbtail.foldermonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFolder extends LocalFile implements IFolder {

	public LocalFolder(File dir) {
		super(dir);
	}

	@Override
	public List<IFilesystemObject> getFiles() {
		List<IFilesystemObject> files = new ArrayList<IFilesystemObject>();
		
		File[] listed = local.listFiles();
		// listFiles returns null when the directory can't be listed. Passing that null on lets
		// FolderMonitor set the tail status to running with a warning instead of treating the
		// folder as empty.
		if (listed == null) {
			return null;
		}
		for (File f : listed) {
			if(!f.isDirectory()) {
				files.add(new LocalFile(f));
			}
		}
		
		return files;
	}

	@Override
	public List<IFolder> getSubfolders() {
		List<IFolder> folders = new ArrayList<IFolder>();
		
		File[] listed = local.listFiles();
		if (listed == null) {
			return null;
		}
		for (File f : listed) {
			if(f.isDirectory()) {
				folders.add(new LocalFolder(f));
			}
		}
		
		return folders;
	}
}
