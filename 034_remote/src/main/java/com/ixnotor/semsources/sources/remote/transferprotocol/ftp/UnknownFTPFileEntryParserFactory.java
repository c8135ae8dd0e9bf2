package com.ixnotor.semsources.sources.remote.transferprotocol.ftp;

import com.ixnotor.semsources.sources.remote.transferprotocol.ftp.entryparser.UnknownOSFTPEntryParser;

import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.commons.net.ftp.parser.FTPFileEntryParserFactory;

/**
 * For any system: a parser that keeps only the raw text of each listing line.
 */
public class UnknownFTPFileEntryParserFactory implements FTPFileEntryParserFactory
{
	public FTPFileEntryParser createFileEntryParser(String key)
	{
		return new UnknownOSFTPEntryParser();
	}

	public FTPFileEntryParser createFileEntryParser(FTPClientConfig config)
	{
		return new UnknownOSFTPEntryParser();
	}
}
