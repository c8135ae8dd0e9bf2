package com.ixnotor.semsources.sources.remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This object is used to maintain the state associated with a given portion
 * of a remote stream.  The stream can span multiple levels of local
 * retrieval (i.e. compressed file then tarball then uncompressed file)
 * which some stream handlers will eventually stream.
 *
 */
public class RemoteStreamReference {
    private Properties streamProps = null;
    private String remoteFile = null;
    private String localFile = null;
    private List<String> extractedFiles = new ArrayList<String>();
    private int currentExtractedFile = 0;
    private long fileSize = 0;

    /**
     * Ensure that this RemoteStreamReference is serialized according to Properties spec
     * 
     * @return
     *  A marshaled version of this RemoteStreamReference
     * @throws RemoteStreamException
     *  If the marshalling process fails
     */
    public byte[] toByteArray() throws RemoteStreamException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // streamProps is created only by addUpdateAttribute; until then an empty set is
            // written. Only these attributes are written. remoteFile, localFile,
            // extractedFiles, the index and fileSize are not part of the output.
            (streamProps == null ? new Properties() : streamProps).store(baos, "");
        } catch (IOException ioe) {
            throw new RemoteStreamException("unable to preserve stream reference in buffer", ioe);
        }
        return baos.toByteArray();
    }

    /**
     * Method used by the RemoteStreamHandler to set or update properties associated
     * with this RemoteStreamReference 
     * 
     * @param name
     *  The name of the property
     * @param value
     *  The value to set
     */
    public void addUpdateAttribute(String name, String value) {
        if (streamProps == null) {
            streamProps = new Properties();
        }
        // Properties rejects a null name or value with NullPointerException.
        streamProps.put(name, value);
    }

    /**
     * Method used by the RemoteStreamHandler or RemoteStreamProvider to determine
     * the full path to the file on the remote host
     * 
     * @return
     *  The full path on the remote host of this file
     */
    public String getRemoteFile() {
        return remoteFile;
    }

    /**
     * Method used to set the full path on the remote host of the file associated
     * with this RemoteStreamReference
     * 
     * @param remoteFile
     *  The full path on the remote host of this reference 
     */
    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    /**
     * Method used to obtain the size of this RemoteStreamReference for auditing
     * and logging purposes
     * 
     * @return
     *  The size of this RemoteStreamReference
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * Method used to set the size of the file represented by this RemoteStreamReference
     * for presentation to the user and logging
     * 
     * @param fileSize
     *  The size of the file represented by this RemoteStreamReference
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Method used by the RemoteStreamHandler or RemoteStreamProvider to determine
     * the full path to the file on the local host
     * 
     * @return
     *  The full path on the local host of this file
     */
    public String getLocalFile() {
        return localFile;
    }

    /**
     * Method used to set the full path on the local host of the file associated
     * with this RemoteStreamReference
     * 
     * @param localFile
     *  The full path on the local host of this reference 
     */
    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    /**
     * The RemoteStreamHandler can use this to keep track of any
     * extracted files produced by unzipping operations
     * 
     * @return
     *  The contents of the extractedFile list
     */
    public List<String> getExtractedFiles() {
        // Returns the live list, so changes made by the caller change this reference.
        return extractedFiles;
    }

    /**
     * The RemoteStreamHandler can use this to keep track of 
     * the currently introspected file in the list of extracted files
     * 
     * @return
     *  The current extracted file being processed
     */
    public int getCurrentExtractedFile() {
        return currentExtractedFile;
    }

    /**
     * The RemoteStreamHandler can set this to update which file within
     * the extracted files is currently being introspected
     * 
     * @param currentExtractedFile
     *  The index of the current extracted file being processed
     */
    public void setCurrentExtractedFile(int currentExtractedFile) {
        // Not checked against the size of extractedFiles. The caller must keep the index within
        // that list.
        this.currentExtractedFile = currentExtractedFile;
    }

}
