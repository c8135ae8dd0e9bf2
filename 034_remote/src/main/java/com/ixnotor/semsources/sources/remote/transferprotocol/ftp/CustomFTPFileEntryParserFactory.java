package com.ixnotor.semsources.sources.remote.transferprotocol.ftp;

import com.ixnotor.semsources.sources.remote.transferprotocol.ftp.entryparser.OS4690FTPEntryParser;
import com.ixnotor.semsources.sources.remote.transferprotocol.ftp.entryparser.SSeriesG06FTPEntryParser;

import java.util.Locale;

import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.commons.net.ftp.parser.DefaultFTPFileEntryParserFactory;
import org.apache.commons.net.ftp.parser.FTPFileEntryParserFactory;
import org.apache.commons.net.ftp.parser.ParserInitializationException;

/**
 * Picks the listing parser from the server's system type (the SYST reply): the own parsers for
 * IBM OS/4690 and S-Series G06 systems, the commons-net parsers for every system they know. A
 * system nobody can parse raises ParserInitializationException.
 */
public class CustomFTPFileEntryParserFactory implements FTPFileEntryParserFactory
{
	private final DefaultFTPFileEntryParserFactory defaultFactory = new DefaultFTPFileEntryParserFactory();

	private static FTPFileEntryParser ownParser(String key)
	{
		String upper = (key == null) ? "" : key.toUpperCase(Locale.ROOT);
		if (upper.contains("4690"))
		{
			return new OS4690FTPEntryParser();
		}
		if (upper.contains("G06"))
		{
			return new SSeriesG06FTPEntryParser();
		}
		return null;
	}

	public FTPFileEntryParser createFileEntryParser(String key) throws ParserInitializationException
	{
		FTPFileEntryParser parser = ownParser(key);
		return (parser != null) ? parser : defaultFactory.createFileEntryParser(key);
	}

	public FTPFileEntryParser createFileEntryParser(FTPClientConfig config) throws ParserInitializationException
	{
		FTPFileEntryParser parser = ownParser(config.getServerSystemKey());
		return (parser != null) ? parser : defaultFactory.createFileEntryParser(config);
	}
}
