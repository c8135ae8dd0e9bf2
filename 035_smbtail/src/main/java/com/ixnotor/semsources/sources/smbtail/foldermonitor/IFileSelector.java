package com.ixnotor.semsources.sources.smbtail.foldermonitor;

import java.util.List;

/**
 * IFileSelector is used by FolderMonitor to determine if a given file is of interest to a caller.
 * Implementers of this interface implement a pattern matching algorithm.
 * 
 *
 */
public interface IFileSelector
{	
	/**
	 * FolderMonitor passes a folder's full file listing here before calling select() on its
	 * entries.
	 */
	void seed(List<IFilesystemObject> listing);
	
    /**
     * returns true of the given file is of interest (True = NOT FILTERED)
     * @param file
     * @return
     */
    boolean select( IFilesystemObject file );
    /**
     * The pattern this selector matches against.
     */
    String getPattern();
}
