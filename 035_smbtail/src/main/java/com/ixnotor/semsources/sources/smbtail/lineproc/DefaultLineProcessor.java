/*
 * Forwards every text line unchanged to the IPostable given at construction and always tells the
 * caller to continue. It reports UTF-8 as the expected encoding for every file, and has no saved
 * state to restore.
 */
package com.ixnotor.semsources.sources.smbtail.lineproc;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.core.EventResponse;
import com.ixnotor.semsources.sources.smbtail.core.FileTailerProperties;
import com.ixnotor.semsources.sources.smbtail.core.ITextFileLineProcessor;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;

import java.nio.charset.Charset;

public class DefaultLineProcessor implements ITextFileLineProcessor
{
	private static final ILogger logger = FrameworksContext.getInstance().getLogger(DefaultLineProcessor.class);
	/**
	 * Receives every line that processLine forwards, including the formatted events from
	 * W3CLogLineProcessor.
	 */
	private IPostable postable;
	
	public DefaultLineProcessor(IPostable aPostable)
	{
		postable = aPostable;
	}

	@Override
	public Charset getExpectedEncoding(IFilesystemObject fileDetails)
	{
		// The file is ignored, so every file is decoded as UTF-8.
		return Charset.forName("UTF-8");
	}

	public EventResponse processLine(IFilesystemObject fileDetails, String line) 
	{
		if (logger.isDebugEnabled())
			logger.debug("calling post Event with " + line);
		
		postable.postEvent(line);
		// Always returns Continue, whatever postEvent did.
		return EventResponse.Continue;
	}
	
	/**
	 * Nothing to restore; W3CLogLineProcessor overrides this to reload its template.
	 */
	public void retrievePersistence(IFilesystemObject fileDetails, FileTailerProperties properties) 
	{}
}
