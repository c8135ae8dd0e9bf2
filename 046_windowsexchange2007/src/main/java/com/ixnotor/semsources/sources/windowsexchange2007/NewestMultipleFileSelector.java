package com.ixnotor.semsources.sources.windowsexchange2007;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.DefaultFileSelector;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A variant of {@link NewestFileSelector} where multiple file time sequences may be matched within the same pattern 
 * but each sequence based on the text found in the first part of its filename.  Used for windows where multiple streams of data need
 * to be tracked simultaneously and will come from different file based on a common prefix to files (for example, 
 * $text+YYMMDD-CT.log where 'text' might have both x and y).
 */
public class NewestMultipleFileSelector extends DefaultFileSelector 
{
	// Regex to grab the prefix of filename
	private static final Pattern FILENAME_PREFIX_GRABBER = Pattern.compile("(.*?)\\d+-\\d+\\.(?:LOG|log)");

	/**
	 * Holds the newest file seen for each prefix. It lives as long as the selector, so results
	 * depend on the order of earlier calls.
	 */
	private Map<String, IFilesystemObject> newestPerPrefix = new HashMap<String, IFilesystemObject>();
	/**
	 * When null, the last-modified time decides which file is newer.
	 */
	private Comparator<IFilesystemObject> comparator;
	
	private static final ILogger logger = 
		FrameworksContext.getInstance().getLogger(NewestMultipleFileSelector.class);
	
	public NewestMultipleFileSelector(String regex)
	{
		this(regex, null);
	}
	
	/**
	 * Construction additionally takes a comparitor that will be used to see if a file is newer than another
	 * based on some logic which may be (e.g.) based on last modification date and/or parts of filename
	 * @param comparator used for deciding if a file is newer
	 */
	public NewestMultipleFileSelector(String regex, Comparator<IFilesystemObject> comparator) 
	{
		super(regex);
		this.comparator = comparator;
	}

	/**
	 * Determine if the file name meets the pattern and if so, if it is newer than the current latest.
	 * If so then the current latest will be replaced against the matched prefix and the method will
	 * return true to indicate that it wants this file. 
	 * 
	 * {@inheritDoc}
	 */
	public boolean select(IFilesystemObject file)
	{
		// The lazy prefix stops at the first digit run followed by "-digits.LOG|log".
		// "MSGTRK0105-1.LOG" gives "MSGTRK" and "MSGTRKMS0105-1.LOG" gives "MSGTRKMS", so the two
		// are tracked separately.
		Matcher m = FILENAME_PREFIX_GRABBER.matcher(file.getName());
		boolean selected = false;
		// Names without that shape are always rejected; this method checks only this pattern and
		// the per-prefix map.
		if (m.find())
		{
			String prefix = m.group(1);
			
			IFilesystemObject previousNewestFile = newestPerPrefix.get(prefix);
			// The first file seen for a prefix is always taken, whatever its age.
			if (previousNewestFile == null)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("select: name (" + file.getName() + ") matched, have not seen previous so this is newest");
				}
				newestPerPrefix.put(prefix, file);
				selected = true;
			}
			if (!selected)
			{
				boolean sameOrNewer = isNewerOrSameFile(file, previousNewestFile);
				if (logger.isDebugEnabled())
				{
					if (sameOrNewer)
					{
						logger.debug("select - name matched;" + file.getName() + " and is the same file or newer");
					}
					else
					{
						logger.debug("select - name matched;" + file.getName() + ", but is NOT the same file or newer");
					}
				}
				if (sameOrNewer)
				{
					// The regex matched and it is more recent than previous best, so accept
					// and replace the bucket with this new match
					newestPerPrefix.put(prefix, file);
					selected = true;
				}
			}
		}
		if (logger.isDebugEnabled() && !selected)
		{
			logger.debug("select - name matched;" + file.getName() + " but was rejected");
		}
		return selected;
	}
	
	/**
	 * Primes the map with existing files and ignores the results. Afterwards a file is selected
	 * only if it has the same path as the newest one seeded or is newer than it.
	 */
	public void seed(List<IFilesystemObject> files)
	{
		for (IFilesystemObject filesystemObject : files)
		{
			select(filesystemObject);
		}
	}
	
	/**
	 * Worker method that checks if the new file is newer or just the same
	 * @param file
	 * @param previousNewestFile 
	 * @return true if modified at same time or newer
	 */
	private boolean isNewerOrSameFile(IFilesystemObject file, IFilesystemObject previousNewestFile)
	{
		boolean isNewerOrSameFile = false;
		
		// Identical full paths are accepted so that the current newest file is selected again on
		// later passes.
		boolean isSameFile = file.getFullPath().equals(previousNewestFile.getFullPath());
		
		if (isSameFile)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("isNewerOrSameFile true as file names are the same: " + previousNewestFile.getName());
				
			}
			isNewerOrSameFile = true;
		}
		else
		{
		
			if (comparator != null)
			{
				// The selectors' comparators return second minus first, so a positive result means
				// file is later than previousNewestFile. A result of 0, including names that do
				// not match, rejects the file.
				if (comparator.compare(previousNewestFile, file) > 0)	// file is newer day
				{
					isNewerOrSameFile = true;
					if (logger.isDebugEnabled())
					{
						logger.debug("isNewerOrSameFile by comparitor for " + previousNewestFile.getName());
					}
				}
			}
			// No comparitor supplied so generic selector falls back to last modified logic
			else
			{
				// This is a strict comparison: a different file with the same modification time is
				// rejected.
				boolean newer = file.getLastModifiedDate().getTime() > previousNewestFile.getLastModifiedDate().getTime();
				if (newer)
				{
					isNewerOrSameFile = true;
					if (logger.isDebugEnabled())
					{
						logger.debug("isNewerOrSameFile by last modified date for " + previousNewestFile.getName());
					}
				}
			}
		}

		return isNewerOrSameFile;
	}
}
