package com.ixnotor.semsources.sources.smbtail.foldermonitor;

import com.ixnotor.semsources.sources.smbtail.streams.ITextFileStream;

import java.util.Date;
import java.util.Map;

/**
 * FolderMonitor keys its caches by getFullPath(), so that value must be unique and stable across
 * scans.
 */
public interface IFilesystemObject
{
	
	/**
	 * MulitpleFolderNewestFileSelector uses this as its per-folder key.
	 */
	String getParentFolder();
	
	 /**
	  * Always false for LocalFile.
	  */
	 boolean isNeedingPersistence();
	/**
	 * Remove all attributes
	 */
	void clearAttribs();
	
	/**
	 * Retrieve all of the attributes and their values
	 * @return
	 */
	Map<String,String> getAttribs();
	
	void setAttrib(String name, String value);
	
	String getAttrib(String name);
	
    String getServer();
    
    /**
     * simple file name
     * @return String
     * @throws FilesystemObjectException
     */
    
    String getName() throws FilesystemObjectException;
    
    /**
     * fully qualified file path and name
     * @return String
     * @throws FilesystemObjectException
     */
    String getFullPath() throws FilesystemObjectException;

    /**
     * the creation date for the file
     * @return Date
     * @throws FilesystemObjectException
     */
    Date getCreatedDate() throws FilesystemObjectException;

    /**
     * the last modified date for the file
     * @return Date
     * @throws FilesystemObjectException
     */
    Date getLastModifiedDate() throws FilesystemObjectException;

    /**
     * the size of the file in bytes
     * @return long
     * @throws FilesystemObjectException
     */
    long getSize() throws FilesystemObjectException;

    /**
     * returns if the entry is a folder
     * @return boolean
     * @throws FilesystemObjectException
     */
    boolean isFolder() throws FilesystemObjectException;

    /**
     * Returns true if the object still exists
     * @return
     */
    boolean exists();
    
    /**
     * Returns a text file stream of the file
     * @return
     */
    ITextFileStream getTextStream();

    /**
     * This exception is unchecked. When it is thrown during a scan it reaches the catch in
     * FolderMonitor.run() and is raised as a MonitoringException event.
     */
    public class FilesystemObjectException extends RuntimeException
    {
        private static final long serialVersionUID = -6140947834866042719L;

        public FilesystemObjectException(String msg)
        {
            super(msg);
        }

        public FilesystemObjectException(String msg, Throwable cause)
        {
            super(msg, cause);
        }
    }
}
