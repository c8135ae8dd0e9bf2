/*
 * Tracks, across calls, the newest file among those whose names pass the inherited regex test.
 * select accepts the first matching file outright and remembers it. Later matches are accepted
 * only if they have the same full path as the remembered file, or are newer by the comparator, or
 * by last-modified time when there is no comparator. Each accepted file replaces the remembered
 * one. seed runs a list through select in order, so the remembered file reflects that list before
 * any later calls.
 */
package com.ixnotor.semsources.sources.smbtail.foldermonitor;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;

import java.util.Comparator;
import java.util.List;

public class NewestFileSelector extends DefaultFileSelector
{
	/**
	 * Null until the first matching file is selected; isNewerOrSameFile relies on it being set.
	 */
	private IFilesystemObject newestFile;
	/**
	 * Optional; when null, newness falls back to last-modified timestamps.
	 */
	private Comparator<IFilesystemObject> comparator;
	private static final ILogger logger = FrameworksContext.getInstance().getLogger(NewestFileSelector.class);
	
	public NewestFileSelector(String regex)
	{
		this(regex, null);
	}
	
	public NewestFileSelector(String regex, Comparator<IFilesystemObject> comparator)
	{
		super(regex);
		this.comparator = comparator;
	}

	
	/**
	 * Returns false for a non-matching name and for any older match; neither case changes the
	 * remembered file.
	 */
	public boolean select(IFilesystemObject file)
	{
		boolean isNameMatches = super.select(file);
		boolean selected = false;
		if (isNameMatches)
		{
			if (newestFile == null)
			{
				if (logger.isDebugEnabled())
					logger.debug("select: name (" + file.getName() + ") matched, have not seen previous so this is newest");
				newestFile = file;
				selected = true;
			}
			
			if (!selected)
			{
				boolean sameOrNewer = isNewerOrSameFile(file);
				if ( logger.isDebugEnabled() && sameOrNewer)
					logger.debug("select - name matched;" + file.getName() + " and is the same file or newer");
				
				if (sameOrNewer)
				{
					newestFile = file;
					selected = true;
				}
			}
		}
		return selected;
	}
	
	/**
	 * Run before later select calls. Otherwise the first matching file seen later would be
	 * accepted as newest without comparison.
	 */
	public void seed(List<IFilesystemObject> files)
	{
		determineNewest(files);
	}
	
	private void determineNewest(List<IFilesystemObject> files) 
	{
		for(IFilesystemObject filesystemObject : files)
		{
			select(filesystemObject);
		}
	}

	protected void setNewestFile(IFilesystemObject file)
	{
		newestFile = file;
	}

	private boolean isNewerOrSameFile (IFilesystemObject file)
	{
		boolean isNewerOrSameFile = false;
		// Full paths are compared, so two files with the same name in different folders are
		// treated as different files.
		boolean isSameFile = file.getFullPath().equals(newestFile.getFullPath());
		if (isSameFile)
		{
			if (logger.isDebugEnabled())
				logger.debug("isNewerOrSameFile true as file names are the same: "+ newestFile.getName());
			isNewerOrSameFile  = true;
		}
		else if (comparator != null)
		{
			// The candidate wins only when compare(current, candidate) is positive, so the
			// comparator must rank a newer file below the current one.
			if (comparator.compare(newestFile, file) > 0)
			{
				isNewerOrSameFile = true;
				if (logger.isDebugEnabled() )
					logger.debug("isNewerOrSameFile by comparitor for " + newestFile.getName());
			}
		}
		else
		{
			// A strict comparison. With the current file at 1000 ms and a candidate at 1000 ms,
			// the candidate is rejected unless it has the same path.
			boolean newer = file.getLastModifiedDate().getTime() > newestFile.getLastModifiedDate().getTime();
			if (newer)
			{
				isNewerOrSameFile = true;
				if (logger.isDebugEnabled())
					logger.debug("isNewerOrSameFile by lastModifiedDate for " + newestFile.getName());
			}
		}
		
		return isNewerOrSameFile;
	}
}
