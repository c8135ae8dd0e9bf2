package com.ixnotor.semsources.sources.windowsexchange2007;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.NewestFileSelector;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * {@link IFileSelector} that implements selection logic for Windows Exchange 2007
 * SMTP files. The files are expected to match the regex: {@value #SMTP_PATTERN}
 * 
 * Using this pattern will ignore files that do not have LOG extension and 
 * it will compare dates embedded in the file name to determine which files are newer 
 */
public class SmtpFileSelector extends NewestFileSelector
{

	/**
	 * {@value #SMTP_PATTERN}
	 */
	private static final String SMTP_PATTERN = ".*(\\d{4})(\\d{2})(\\d{2})-(\\d+)\\.LOG";

	private static final ILogger logger = 
		FrameworksContext.getInstance().getLogger(SmtpFileSelector.class);
	
	public SmtpFileSelector()
	{
		// This default filter is intended to grab files that we match the log regex pattern
		// in windowsexchange spec
		this(IWindowsExchange2007ConfigKeys.FILE_GLOB_PATTERN);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public SmtpFileSelector(String pattern)
	{
		// Year, month, day and sequence are compared in order; a positive result means o2 is
		// later.
		super(pattern, new Comparator<IFilesystemObject>() {

			private Pattern filenamePattern = Pattern.compile(SMTP_PATTERN);

			public int compare(IFilesystemObject o1, IFilesystemObject o2) 
			{		
				Matcher firstMatcher = filenamePattern.matcher(o1.getName());
				if (firstMatcher.find() == false)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Filename [" + o1.getName() + "] does not match the expected format of [" + SMTP_PATTERN + "]");
					}
					return 0;
				}
				
				Matcher secondMatcher = filenamePattern.matcher(o2.getName());
				if (secondMatcher.find() == false)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Filename [" + o2.getName() + "] does not match the expected format of [" + SMTP_PATTERN + "]");
					}
					return 0;
				}

				// We don't want to do anything with the 0th group as it is the entire matched string
				for (int i = 1; i <= firstMatcher.groupCount(); ++i)
				{
					int firstGroup = Integer.parseInt(firstMatcher.group(i));
					int secondGroup = Integer.parseInt(secondMatcher.group(i));
					
					int diff = secondGroup - firstGroup;
					if (diff != 0)
					{
						return diff;
					}
				}

				return 0;
			}
		});
	}

}
