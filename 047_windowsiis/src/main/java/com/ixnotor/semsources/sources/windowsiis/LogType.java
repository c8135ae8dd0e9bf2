/*
 * Describes each supported log kind and the settings the IIS tailer needs for it: a field
 * delimiter, a device name, a default folder path, display text, the class of its file selector
 * and a format tag. The only constant, IIS, splits fields on a space and uses FileSelector.
 * Callers read the plain values through getters; getFileSelector builds a new selector object each
 * time it is called.
 */
package com.ixnotor.semsources.sources.windowsiis;

import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFileSelector;

public enum LogType
{        
    IIS(' ', "MSIIS", IWindowsIisConfigKeys.IIS_FOLDER_PATH, IWindowsIisConfigKeys.LOG_TYPE_IIS, FileSelector.class, "W3C");

    private char delimeter;
    private String device;
    private String defaultFolderPath;
    private String displayText;
    private Class<?> fileSelector;
    private String formatTag;

    private LogType(char delim, String device, String folderpath, String displayText, Class<?> fileSelectorClass, String formatTag) {
        this.delimeter = delim;
        this.device = device;
        this.defaultFolderPath = folderpath;
        this.displayText = displayText;
        this.fileSelector = fileSelectorClass;
        this.formatTag = formatTag;
    }

    public String getFormatTag() {
        return this.formatTag;
    }

    public String getDevice() {
        return this.device;
    }

    /**
     * Builds the selector by reflection, so the stored class must have a public constructor taking
     * one String and must implement IFileSelector. Otherwise the call throws, and the exception
     * passes to the caller.
     */
    public IFileSelector getFileSelector(String pattern) throws Exception {
        return (IFileSelector) this.fileSelector.getConstructor(String.class).newInstance(pattern);
    }

    /**
     * Uses the default IIS name pattern: an optional "u_", then "ex", then anything, ending in
     * ".log" or ".LOG".
     */
    public IFileSelector getFileSelector() throws Exception {
        return getFileSelector(IWindowsIisConfigKeys.FILE_GLOB_PATTERN);
    }

    public String getDisplayText() {
        return displayText;
    }

    public char getDelim()
    {
        return delimeter;
    }

    public String getDefaultFolderPath() {
        return defaultFolderPath;
    }    
}
