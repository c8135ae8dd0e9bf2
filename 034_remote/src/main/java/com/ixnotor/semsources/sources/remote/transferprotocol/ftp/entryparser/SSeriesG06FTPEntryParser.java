package com.ixnotor.semsources.sources.remote.transferprotocol.ftp.entryparser;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.parser.RegexFTPFileEntryParserImpl;

/**
 * This is a parser for S-Series G06 file listings.
 */
public class SSeriesG06FTPEntryParser extends RegexFTPFileEntryParserImpl
{
	private static ILogger logger = FrameworksContext.getInstance().
		getLogger(SSeriesG06FTPEntryParser.class);

	/////////////////////////////////////////////////////////////////////////
	// static fields
	/////////////////////////////////////////////////////////////////////////
	private final static String REGEX = "(\\S+)\\s+\\d+\\s+(\\d+)\\s+(\\d{1,2}-\\w{3}-\\d{1,2} \\d{2}:\\d{2}:\\d{2})\\s+\\d{3},\\s+\\d+\\s+\".*?\"";

	/////////////////////////////////////////////////////////////////////////
	// methods
	/////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor: Creates an SSeriesG06FTPEntryParser instance
	 */
	public SSeriesG06FTPEntryParser()
	{
		// Groups are 1 name, 2 size and 3 timestamp. The name is one non-space token, and a
		// trailing quoted field is required, or the line is dropped.
		super(REGEX);

	} // end of constructor

	/**
	 * Parses a line of a file listing from S-Series G06 systems and returns
   * an FTPFile instance representing the file in the directory, or null, if the line is
   * unparseable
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
				// An unparseable size leaves the size at the FTPFile default.
				file.setSize(Long.parseLong(group(2)));
			}
			catch (NumberFormatException e)
			{
				// intentionally ignored.
			}

			// every entry is treated as a regular file
			file.setType(FTPFile.FILE_TYPE);

			String datestr = group(3);

      Calendar calendar = Calendar.getInstance();
      Date parsed;
      try
      {
        SimpleDateFormat format =
          new SimpleDateFormat("dd-MMM-yy HH:mm:ss", Locale.ENGLISH);

        parsed = format.parse(datestr);
        calendar.setTime(parsed);
        file.setTimestamp(calendar);
      }
      catch (ParseException e)
      {
        // intentionally ignored
      } 

			file.setName(group(1));

			return file;
		}

		if (logger.isDebugEnabled())
		{
			logger.debug(
					"encountered raw file listing that does not match expected "
					+ "regular expression, returning null FTPFile. Raw listing: "
					+ "[%s]", new Object[]{entry});
		}

		// A null entry is logged by wrap and left as a null slot.
		return null;
	} // end parseFTPEntry
}
