/*
 * Unchecked error raised for folder-monitoring failures, built from a message with or without an
 * underlying cause.
 */
package com.ixnotor.semsources.sources.smbtail.foldermonitor;

public class FileMonitorException extends RuntimeException
{
    private static final long serialVersionUID = 5319922615357504298L;
    
    public FileMonitorException(String msg)
    {
        super(msg);
    }

    public FileMonitorException(String msg, Throwable cause)
    {
        super(msg, cause);
    }


}
