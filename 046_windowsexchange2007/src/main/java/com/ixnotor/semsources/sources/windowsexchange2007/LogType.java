/*
 * Each constant bundles what a tailer needs for one log kind: field delimiter, device name,
 * default folder, display text, file selector class and format tag. getFileSelector builds the
 * selector by reflection through a constructor that takes one String pattern. So every class
 * listed here must declare a public constructor of that form. The no-argument overload passes
 * FILE_GLOB_PATTERN.
 */
package com.ixnotor.semsources.sources.windowsexchange2007;

import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFileSelector;

public enum LogType
{
	SMTP(',', "WindowsExchange", IWindowsExchange2007ConfigKeys.SMTP_FOLDER_PATH, "SMTP", SmtpFileSelector.class, "SMTP"),
	/**
	 * OWA lines are split on spaces and tagged "W3C", while SMTP and MSGTRK lines are split on
	 * commas.
	 */
	OWA(' ', "WindowsExchange", IWindowsExchange2007ConfigKeys.OWA_FOLDER_PATH, "OWA", OwaFileSelector.class, "W3C"),
	MSGTRK(',', "WindowsExchange", IWindowsExchange2007ConfigKeys.MSGTRK_FOLDER_PATH, "MSGTRK", MsgtrkFileSelector.class, "MSGTRK");
	
	private char delimeter;
	private String device;
	private String defaultFolderPath;
	private String displayText;
	private Class fileSelector;
	private String formatTag;

	LogType(char delimeter, String device, String defaultFolderPath, String displayText, Class fileSelectorClass, String formatTag)
	{
		this.delimeter = delimeter;
		this.device = device;
		this.defaultFolderPath = defaultFolderPath;
		this.displayText = displayText;
		this.fileSelector = fileSelectorClass;
		this.formatTag = formatTag;
	}
	
	public String getFormatTag()
	{
		return this.formatTag;
	}
	
	public String getDevice() {
		return device;
	}
	
	public IFileSelector getFileSelector(String pattern) throws Exception
	{
		// Reflection problems, such as a missing constructor or one that throws, reach the caller
		// as the declared Exception.
		return (IFileSelector)fileSelector.getConstructor(String.class).newInstance(pattern);
	}
	
	public IFileSelector getFileSelector() throws Exception
	{
		return this.getFileSelector(IWindowsExchange2007ConfigKeys.FILE_GLOB_PATTERN);
	}

	public String getDisplayText() {
		return displayText;
	}

	public char getDelim() {
		return delimeter;
	}

	public String getDefaultFolderPath() {
		return defaultFolderPath;
	}		
	
}
