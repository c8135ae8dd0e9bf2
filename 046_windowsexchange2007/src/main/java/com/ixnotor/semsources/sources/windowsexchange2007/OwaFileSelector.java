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
 * OWA files. The files are expected to match the regex: {@value #OWA_PATTERN}
 * 
 * Using this pattern will find files prefixed with ex, then a two-digit year-month-day pattern with an optional hour (YYMMDD[HH]) and a .log extension
 *
 */
public class OwaFileSelector extends NewestFileSelector
{

	/**
	 * {@value #OWA_PATTERN}
	 */
	private static final String OWA_PATTERN = "ex(\\d{2})(\\d{2})(\\d{2})(\\d{2})?\\.log";

	private static final ILogger logger = 
		FrameworksContext.getInstance().getLogger(OwaFileSelector.class);
	
	public OwaFileSelector()
	{
		// This default filter is intended to grab files that we match the log regex pattern
		// in windowsexchange spec
		this(IWindowsExchange2007ConfigKeys.FILE_GLOB_PATTERN);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public OwaFileSelector(String pattern)
	{
		// A positive result means o2 is the later file; a name that does not match compares as
		// equal.
		super(pattern, new Comparator<IFilesystemObject>() {

			private Pattern filenamePattern = Pattern.compile(OWA_PATTERN);

			public int compare(IFilesystemObject o1, IFilesystemObject o2) 
			{		
				Matcher firstMatcher = filenamePattern.matcher(o1.getName());
				if (firstMatcher.find() == false)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Filename [" + o1.getName() + "] does not match the expected format of [" + OWA_PATTERN + "]");
					}
					return 0;
				}
				
				Matcher secondMatcher = filenamePattern.matcher(o2.getName());
				if (secondMatcher.find() == false)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Filename [" + o2.getName() + "] does not match the expected format of [" + OWA_PATTERN + "]");
					}
					return 0;
				}

				int firstGroup;
				int secondGroup;
				
				// We don't want to do anything with the 0th group as it is the entire matched string
				for (int i = 1; i <= firstMatcher.groupCount(); ++i)
				{
				    // The hour group is optional, so group 4 may be null
				    // Hence we check for null first
				    
				    if(firstMatcher.group(i) != null)
				        firstGroup = Integer.parseInt(firstMatcher.group(i));
                    else
                        firstGroup = 0;
                    
                    // A missing hour counts as 0, so a daily file exYYMMDD.log ranks the same as
                    // hour 00 of that day.
                    if(secondMatcher.group(i) != null)
                        secondGroup = Integer.parseInt(secondMatcher.group(i));
                    else
                        secondGroup = 0;
					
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
