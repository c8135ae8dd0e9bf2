package com.ixnotor.semsources.sources.smbtail.streams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ITextFileStream implementation which pulls data from a local file resource.
 */
public class LocalTextFileStream implements ITextFileStream 
{	
	private File file;
	private InputStream is;

	/**
	 * The file is not opened here; connect() opens it, while length() asks the file directly and
	 * needs no connection.
	 */
	public LocalTextFileStream(File file) 
	{ this.file = file; }

	public void close() throws FileStreamException 
	{
		try 
		{
			if (is != null)
				is.close();
			is = null;
		} 
		catch (IOException e) 
		{ throw new FileStreamException("unable to close stream", e); }
	}

	public void connect() throws FileStreamException 
	{
		// Any failure while opening, such as a missing or unreadable file, surfaces as
		// FileStreamException.
		try 
		{ is = new BufferedInputStream(new FileInputStream(file)); } 
		catch (Exception e) 
		{ throw new FileStreamException("unable to connect", e); }
	}

	public String getFilePath() 
	{ return file.getAbsolutePath(); }

	/**
	 * Connected means a stream is held; a successful close() clears it so this reports false.
	 */
	public boolean isConnected() throws FileStreamException 
	{ return is != null; }

	public long length() throws FileStreamException 
	{ return file.length(); }

	public int read(byte[] buffer) throws FileStreamException 
	{
		try 
		{ return is.read(buffer); } 
		catch (IOException e) 
		{ throw new FileStreamException("unable to read", e); }
	}

	public void skip(long offsetByteCount) throws FileStreamException 
	{
		try 
		{ is.skip(offsetByteCount); } 
		catch (IOException e) 
		{ throw new FileStreamException("unable to skip", e); }
	}
}
