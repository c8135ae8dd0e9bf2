package com.ixnotor.semsources.sources.remote.transferprotocol.ftp.entryparser;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.parser.RegexFTPFileEntryParserImpl;

/**
 * This is a parser for an unknown operating system. We implement a parser that
 * simply returns an FTPFile that contains the raw FTP listing of the file.
 */
public class UnknownOSFTPEntryParser extends RegexFTPFileEntryParserImpl
{
	/////////////////////////////////////////////////////////////////////////
	// static fields
	/////////////////////////////////////////////////////////////////////////
	private final static String REGEX = ".*";

	/////////////////////////////////////////////////////////////////////////
	// methods
	/////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor: Creates an UnknownOSFTPEntryParser instance
	 */
	public UnknownOSFTPEntryParser()
	{
		super(REGEX);

	} // end of constructor

	/**
	 * This method will return an FTPFile that will only have the raw FTPFile file listing
	 */
	public FTPFile parseFTPEntry(String entry)
	{
		// matches is never called, so every line yields an entry. Name, size and type stay at
		// FTPFile defaults; only the raw text is useful.
		FTPFile file = new FTPFile();
		file.setRawListing(entry);

		return file;
	} // end parseFTPEntry
}
