/*
 * Builds one file tailer per configured Exchange log folder read over SMB. doSubclassConfigure
 * reads the three folder parameters, prefixes an optional drive share and forces a trailing slash.
 * addTailerConfigs then adds SMTP, OWA and MSGTRK tailers, skipping any folder left blank. Each
 * tailer takes its delimiter, device, selector and format tag from its LogType. Configuration must
 * run first, because the add methods call trim() on the folder fields, which stay null until
 * configured.
 */
package com.ixnotor.semsources.sources.windowsexchange2007;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.SmbTailProvider;
import com.ixnotor.semsources.sources.smbtail.core.FileTailerConfig;
import com.ixnotor.semsources.sources.smbtail.core.ITextFileLineProcessor;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFileSelector;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFolder;
import com.ixnotor.semsources.sources.smbtail.lineproc.W3CLogLineProcessor;

import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Implementation of SourceProvider that reads Windows Exchange 2007 log files from SMB shares using jCIFS.
 * One tailer is set up for each configured log folder (SMTP, OWA and MSGTRK).
 */
public class WindowsExchange2007TailProvider extends SmbTailProvider 
{	
	private static final ILogger logger = 
		FrameworksContext.getInstance().getLogger(WindowsExchange2007TailProvider.class);

	private String smtpFolderPath;
	private String owaFolderPath;
	private String msgtrkFolderPath;
	
	public WindowsExchange2007TailProvider()
	{
		// We don't have a single folder path
		deactivateProperty("FOLDER_PATH");
	}
	
	protected String getProtocolName()
	{
		return WindowsExchange2007Source.DISPLAY_TEXT;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void doSubclassConfigure() throws Exception
	{
		// Stays empty when DRIVE_NAME is inactive, so folder values are then used exactly as
		// configured.
		String driveName = "";
		if( isActiveProperty("DRIVE_NAME"))
		{
			driveName = getParameter("DRIVE_NAME");
		}
		
		smtpFolderPath = getParameter(IWindowsExchange2007ConfigKeys.SMTP_FOLDER);
		// A blank or whitespace-only value disables this tailer. The add methods repeat the same
		// trim check on the stored value.
		if (smtpFolderPath.trim().equals("") == false)
		{
		    if (driveName != null && !driveName.equals(""))
			{
			    // Example: drive "d" and folder "Logs/Smtp" give "d$/Logs/Smtp", and the next step
			    // makes that "d$/Logs/Smtp/".
			    smtpFolderPath = String.format("%s$/%s", driveName, smtpFolderPath);
			}
			
		    if (!smtpFolderPath.endsWith("/"))
			{
		    	smtpFolderPath += "/";
			}
		    
		    logParameter("smtpFolderPath", smtpFolderPath);
		}
		else
		{
			logger.info("No folder path configured for SMTP.  File tail disabled for this folder.");
		}		
			
		owaFolderPath = getParameter(IWindowsExchange2007ConfigKeys.OWA_FOLDER);
		if (owaFolderPath.trim().equals("") == false)
		{
		    if (driveName != null && !driveName.equals(""))
			{
			    owaFolderPath = String.format("%s$/%s", driveName, owaFolderPath);
			}
			
		    if (!owaFolderPath.endsWith("/"))
			{
		    	owaFolderPath += "/";
			}
		    
		    logParameter("owaFolderPath", owaFolderPath);
		}
		else
		{
			logger.info("No folder path configured for OWA.  File tail disabled for this folder.");
		}
		
		msgtrkFolderPath = getParameter(IWindowsExchange2007ConfigKeys.MSGTRK_FOLDER);
		if (msgtrkFolderPath.trim().equals("") == false)
		{
		    if (driveName != null && !driveName.equals(""))
			{
			    msgtrkFolderPath = String.format("%s$/%s", driveName, msgtrkFolderPath);
			}
			
		    if (!msgtrkFolderPath.endsWith("/"))
			{
		    	msgtrkFolderPath += "/";
			}
		    
		    logParameter("msgtrkFolderPath", msgtrkFolderPath);
		}
		else
		{
			logger.info("No folder path configured for MSGTRK.  File tail disabled for this folder.");
		}
	}

	protected void addSmtpTailer(List<FileTailerConfig> configs) throws Exception
	{
		if (smtpFolderPath.trim().equals("") == false)
		{
			addTailer(configs, LogType.SMTP, smtpFolderPath);
		}			
	}	
	
	protected void addOwaTailer(List<FileTailerConfig> configs) throws Exception
	{		
		if (owaFolderPath.trim().equals("") == false)
		{		
			addTailer(configs, LogType.OWA, owaFolderPath);
		}
	}
	
	protected void addMsgtrkTailer(List<FileTailerConfig> configs) throws Exception
	{
		if (msgtrkFolderPath.trim().equals("") == false)
		{
			addTailer(configs, LogType.MSGTRK, msgtrkFolderPath);
		}		
	}
	
	protected void addTailer(List<FileTailerConfig> configs, LogType logType, String folderPath) throws Exception
	{		
		// Credentials used to access the SMB share
		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(getDomain(), 
				getUsername(), getPassword());					
		String smbUrl = String.format("smb://%s/%s", getServerIp(), folderPath);

		if (logger.isDebugEnabled())
		{
			logger.debug("Setting up SMB URL: " + smbUrl);
		}

		// Setup the SMB folder, accessed with the given credentials.
		IFolder folder = getFolderToMonitor(smbUrl, auth);
		
		// Setup the line processor, which will be used to split lines, and add extra data fields if required.    
		ITextFileLineProcessor lineProcessor = createLineProcessor(logType);
		
		// Set up the selector for this log type, using the configured file pattern.
		IFileSelector selector = logType.getFileSelector(getFilePattern());
		
		// Refresh interval and recursion come from shared provider settings, so all three tailers
		// use the same values. The selector above uses getFilePattern in place of the
		// FILE_GLOB_PATTERN default.
		int refreshMillis = getRefreshMillis();
		boolean recursive = isRecursive();
		
		// Appending the type name, as in configId + "_OWA", keeps the ids of one provider's
		// tailers distinct.
		FileTailerConfig ftc = new FileTailerConfig(configId + "_" + logType.name(), logType.name() + " tailer", 
				smbUrl, lineProcessor, folder, refreshMillis, selector, recursive, this.isForceFileRead());
		
		// Add to the list.
		configs.add(ftc);		
	}
		
	/**
	 * {@inheritDoc}
	 */
	protected void addTailerConfigs(List<FileTailerConfig> configs) throws Exception 
	{
		// This call order fixes the order of the tailers in the list: SMTP, OWA, then MSGTRK.
		addSmtpTailer(configs);	
		addOwaTailer(configs);
		addMsgtrkTailer(configs);
	}	
	
	/**  
	 * Create the Line Processor
	 */
	protected ITextFileLineProcessor createLineProcessor(final LogType logType) throws Exception
	{
		// Delimiter and device come from the LogType, so OWA lines split on spaces and the other
		// two split on commas.
		return new W3CLogLineProcessor(this, logType.getDelim(), logType.getDevice())
		{
			protected void prependFields(IFilesystemObject fileDetails, String fieldsString, StringBuilder s)
			{
				// Tag each event with the format of the log it came from
				super.prependFields(fileDetails, fieldsString, s);
				// Runs after the superclass's prefix and ends with a tab. For OWA it appends
				// "AgentLogFormat=W3C\t".
				s.append(String.format("AgentLogFormat=%s\t", logType.getFormatTag()));
			}
		};
	}
}
