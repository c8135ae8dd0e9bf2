package com.ixnotor.semsources.sources.smbtail.foldermonitor;

import java.util.List;

/**
 * FolderMonitor treats a null from either listing method as a warning and skips that part of the
 * folder.
 */
public interface IFolder extends IFilesystemObject
{
    /**
     * gets the list of subfolders of this folder
     * @return List of folders
     */
    List<IFolder> getSubfolders();
    
    /**
     * gets the list of all files in folder (no folders listed)
     * @return List of files
     */
    List<IFilesystemObject> getFiles();
}
