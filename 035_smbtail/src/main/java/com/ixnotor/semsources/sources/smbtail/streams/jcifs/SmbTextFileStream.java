package com.ixnotor.semsources.sources.smbtail.streams.jcifs;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.streams.ITextFileStream;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * ITextFileStream implementation which pulls data from an SMB file resource. The capabilities of this class are dictated by the behavior
 * of the underlying jCIFS implementation's SmbFile object class. This class is immutable with respect to the underlying file URL.
 */
public class SmbTextFileStream implements ITextFileStream 
{
    private final static ILogger logger = FrameworksContext.getInstance().getLogger(SmbTextFileStream.class);

    private final SmbFile _file;
	private final String _smbUrl;
	private SmbFileInputStream _stream = null;
	private boolean _opened = false;
	
	/**
	 * The SmbFile isn't opened until connect() is called
	 * @param smbFile The jCIFS SmbFile object representing the SMB resource, which 
	 * should be a text file.
	 */
	public SmbTextFileStream(SmbFile smbFile) 
	{ 
		// The canonical path is taken once, so getFilePath() and every error message name the same
		// URL.
		_file = smbFile;
		_smbUrl = _file.getCanonicalPath();
		
		// Only accept existing files, not folders or shares even if they have valid sub-paths.
	    try 
		{ 
	    	// Rejects folders, shares and missing files up front, so a bad URL fails at
	    	// construction rather than at connect(); either check can throw SmbException.
	    	if( false == _file.isFile() ||
	    		false == _file.exists() )
	    	{ throw new FileStreamException( "The SMB resource at URL [" + _file.getPath() + "] is not a file, or does not exist." ); }
		}
		catch (SmbException smbEx)
		{ 
			if( logger.isDebugEnabled() )
			{ logger.debug( "SmbTextFileStream Error: " + smbEx.getLocalizedMessage(), smbEx ); }
			
			throw new FileStreamException( "Failed to determine the type of the SMB resource at URL [" + _file.getPath() + "]", smbEx ); 
		}
	}
	
	/**
	 * Closes the internal jCIFS stream object
	 * @throws FileStreamException
	 */
	public void close() throws FileStreamException 
	{
		// Cleared before closing, so isConnected() reports false even when closing throws.
		_opened = false;
		
		if( null != _stream )
		{
			try
			{ 
				_stream.close();
				// Cleared only after a successful close; on failure the stream reference is kept.
				_stream = null;
			} 
			catch( Exception e )
			{ 
				if( logger.isDebugEnabled() )
				{ logger.debug( "SmbTextFileStream.close Error: " + e.getLocalizedMessage(), e ); }
				
				throw new FileStreamException( "Failed to close SMB file [" + _smbUrl + "]", e ); 
			}
		}
	}

	/**
	 * Connects to the jCIFS representation of the SMB resource
	 * @throws FileStreamException
	 */
	public void connect() throws FileStreamException 
	{
	    try
	    {
	    	_stream = new SmbFileInputStream( _file );
	    	// Set only once the stream opened, so a failed connect leaves both fields unchanged.
	    	_opened = true;
	    }
	    catch( Exception e )
	    { 
			if( logger.isDebugEnabled() )
			{ logger.debug( "SmbTextFileStream.connect Error: " + e.getLocalizedMessage(), e ); }
	    	
	    	throw new FileStreamException( "Failed to connect to SMB file at URL [" + _smbUrl + "]", e ); 
	    }
	}

	/**
	 * Gets the SMB URL, which is the canonical path of the file object passed into this stream's constructor.
	 * @return SMB URL
	 */
	public String getFilePath() 
	{ return _smbUrl; }

	/**
	 * Retrieves the current length of the SMB resource
	 * @throws FileStreamException
	 */
	public long length() throws FileStreamException 
	{
		try
		{ return _file.length(); }
		catch( Exception e )
		{ 
			if( logger.isDebugEnabled() )
			{ logger.debug( "SmbTextFileStream.length Error: " + e.getLocalizedMessage(), e ); }
			
			throw new FileStreamException( "Failed to retrieve length of SMB file [" + _smbUrl  + "]", e ); 
		}
	}

	/**
	 * Reads data from the stream into a buffer, up to the length of the buffer
	 * @param buffer byte[] to receive the data read from the SmbFileInputStream
	 * @throws FileStreamException
	 */
	public int read(byte[] buffer) throws FileStreamException 
	{	
	    // Guards on the stream reference; after a successful close() a read fails here instead of
	    // inside jCIFS.
	    if( null == _stream )
	    {
			if( logger.isDebugEnabled() )
			{ logger.debug( "SmbTextFileStream.read not connected" ); }
			
	        throw new FileStreamException( "Stream not connected." );
	    }
	    
	    try
	    { return _stream.read( buffer ); }
	    catch( Exception e )
	    {
			if( logger.isDebugEnabled() )
			{ logger.debug( "SmbTextFileStream.read Error: " + e.getLocalizedMessage(), e ); }
	    	
	        throw new FileStreamException( "Error trying to read up to [" + buffer.length + "] bytes from SMB stream [" + _smbUrl + "]", e );
	    }
	}

	/**
	 * Skips forward within the SMB resource
	 * @param offsetByteCount The number of bytes to skip.
	 * @throws FileStreamException
	 */
	public void skip(long offsetByteCount) throws FileStreamException 
	{
	    if( null == _stream )
	    {
			if( logger.isDebugEnabled() )
			{ logger.debug( "SmbTextFileStream.skip not connected" ); }
			
	        throw new FileStreamException( "Stream not connected." );
	    }
	    
	    try
	    { _stream.skip( offsetByteCount ); }
	    catch( Exception e )
	    {
			if( logger.isDebugEnabled() )
			{ logger.debug( "SmbTextFileStream.skip Error: " + e.getLocalizedMessage(), e ); }
	    	
	        throw new FileStreamException( "Failed to skip [" + offsetByteCount + "] bytes of SMB file [" + _smbUrl + "]", e );
	    }
	    
	}
	
	/**
	 * Reports stream connection status; note this is FALSE until the stream is successfully connected using the connect() method
	 * @throws FileStreamException 
	 */
	public boolean isConnected() throws FileStreamException 
	{ return _opened; }
}
