/*
 * Abstracts a remote directory entry so the scanning code can walk listings and subdirectories the
 * same way for every protocol.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol;

import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;

public interface IFile {
    public String getName();
    public String getAbsolutePath();
    public boolean isDirectory();
    public long getSizeInBytes();
    public IFile[] listFiles(RemoteStreamConfig config) throws Exception;
}
