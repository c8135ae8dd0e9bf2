package com.ixnotor.semsources.sources.remote.transferprotocol.ftp.entryparser;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.parser.RegexFTPFileEntryParserImpl;

/**
 * This is a parser for the IBM OS/4690 folder list format.
 */
public class OS4690FTPEntryParser extends RegexFTPFileEntryParserImpl
{
	private static ILogger logger = FrameworksContext.getInstance().getLogger(OS4690FTPEntryParser.class);

	/////////////////////////////////////////////////////////////////////////
	// static fields
	/////////////////////////////////////////////////////////////////////////
	private final static String REGEX = "\\s*(\\d+).*?(DIR)?\\s*(\\S+)\\s+([0-9:.]+)\\s+(\\S.*)";

	/////////////////////////////////////////////////////////////////////////
	// methods
	/////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor: Creates an OS4690FTPEntryParser instance
	 */
	public OS4690FTPEntryParser()
	{
		// Groups are 1 size, 2 optional "DIR", 3 date, 4 time and 5 name. Group 5 runs to the end
		// of the line, so names with spaces survive.
		super(REGEX);

	}  // end of constructor

	/**
	 * Parses a line of an IBM OS/4690 FTP directory listing and returns an FTPFile
	 * instance representing the file in the directory, or null, if the line is unparseable
	 * 
	 */
	public FTPFile parseFTPEntry(String entry)
	{
		FTPFile file = new FTPFile();
		file.setRawListing(entry);

		if (matches(entry))
		{
			try
			{
				// An unparseable size leaves the size at the FTPFile default; the entry is still
				// returned.
				file.setSize(Long.parseLong(group(1)));
			}
			catch (NumberFormatException e)
			{
				// intentionally ignored.
			}

			if (group(2) != null)
			{
				// the group 2 captured DIR
				file.setType(FTPFile.DIRECTORY_TYPE);
			}
			else
			{
				file.setType(FTPFile.FILE_TYPE);
			}

			String datestr = group(3)+" "+group(4);

      Calendar calendar = Calendar.getInstance();
      Date parsed;
      try
      {
        SimpleDateFormat format =
          new SimpleDateFormat("MM-dd-yyyy HH:mm");

        // Dates must read as MM-dd-yyyy HH:mm. On a parse failure the timestamp is left unset but
        // the entry is kept.
        parsed = format.parse(datestr);
        calendar.setTime(parsed);
        file.setTimestamp(calendar);
      }
      catch (ParseException e)
      {
        // intentionally ignored
      } 

			file.setName(group(5));

			return file;
		}

		if (logger.isDebugEnabled())
		{
      logger.debug("encountered raw file listing that does not match expected regular expression, returning null FTPFile. Raw listing: [%s]", new Object[]{entry});
		}

		// A null entry is logged by wrap and left as a null slot.
		return null;
	}
	
}
