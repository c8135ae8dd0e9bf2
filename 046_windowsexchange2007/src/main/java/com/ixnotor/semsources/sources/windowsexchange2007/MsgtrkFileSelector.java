package com.ixnotor.semsources.sources.windowsexchange2007;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgtrkFileSelector extends NewestMultipleFileSelector
{
	/**
	 * Groups are year, month, day and a sequence number of one or more digits, and they are compared in that
	 * order.
	 */
	private static final String MSGTRK_PATTERN = ".*(\\d{4})(\\d{2})(\\d{2})-(\\d+)\\.(?:log|LOG)";

	private static final ILogger logger = 
		FrameworksContext.getInstance().getLogger(MsgtrkFileSelector.class);
	
	public MsgtrkFileSelector()
	{
		// This default filter is intended to grab files that we match the log regex pattern
		// in windowsexchange spec
		this(IWindowsExchange2007ConfigKeys.FILE_GLOB_PATTERN);
	}
	
	public MsgtrkFileSelector(String pattern)
	{
		// The comparator returns second minus first, so a positive result means o2 is the later
		// file, e.g. day 05 against day 06 gives 1.
		super(pattern, new Comparator<IFilesystemObject>() {

			private Pattern filenamePattern = Pattern.compile(MSGTRK_PATTERN);

			public int compare(IFilesystemObject o1, IFilesystemObject o2) 
			{		
				Matcher firstMatcher = filenamePattern.matcher(o1.getName());
				// A name that does not match makes the pair compare as equal, so neither file
				// counts as newer.
				if (firstMatcher.find() == false)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Filename [" + o1.getName() + "] does not match the expected format of [" + MSGTRK_PATTERN + "]");
					}
					return 0;
				}
				
				Matcher secondMatcher = filenamePattern.matcher(o2.getName());
				if (secondMatcher.find() == false)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Filename [" + o2.getName() + "] does not match the expected format of [" + MSGTRK_PATTERN + "]");
					}
					return 0;
				}

				// We don't want to do anything with the 0th group as it is the entire matched string
				for (int i = 1; i <= firstMatcher.groupCount(); ++i)
				{
					int firstGroup = Integer.parseInt(firstMatcher.group(i));
					int secondGroup = Integer.parseInt(secondMatcher.group(i));
					
					// Date groups have at most four digits and sequence numbers stay small, so the subtraction cannot overflow.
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
