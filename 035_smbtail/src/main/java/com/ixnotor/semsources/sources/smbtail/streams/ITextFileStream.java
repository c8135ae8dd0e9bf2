package com.ixnotor.semsources.sources.smbtail.streams;

/**
 * Interface covering an abstract text file data stream which various underlying objects can implement.
 */
public interface ITextFileStream
{
    void connect() throws FileStreamException;
    void skip(long offsetByteCount) throws FileStreamException;
    int read(byte[] buffer) throws FileStreamException;
    long length() throws FileStreamException;
    void close() throws FileStreamException;
    String getFilePath();
    boolean isConnected() throws FileStreamException;
    
    /**
     * Unchecked, so callers are never forced to catch it; the throws clauses on the interface
     * methods only document where it can arise.
     */
    public class FileStreamException extends RuntimeException
    {
        private static final long serialVersionUID = -935547247642906141L;

        public FileStreamException(String message)
        { super(message); }
        
        public FileStreamException(String message, Throwable cause)
        { super(message, cause); }
    }
}
