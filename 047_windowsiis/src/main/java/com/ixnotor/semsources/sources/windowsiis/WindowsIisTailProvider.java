/*
 * Sets up tailing of IIS log files over SMB. addTailerConfigs goes through addIisTailer to
 * addTailer, using LogType.IIS and the configured folder path. addTailer logs in with NTLM and
 * builds the share URL. It then adds one FileTailerConfig that holds the monitored folder, a W3C
 * line processor and a file selector built from the configured pattern. Each processed line gets
 * an AgentLogFormat field taken from the log type.
 */
package com.ixnotor.semsources.sources.windowsiis;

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

public class WindowsIisTailProvider extends SmbTailProvider
{
    private static final ILogger logger = FrameworksContext.getInstance().getLogger(WindowsIisTailProvider.class);

    @Override
    protected String getProtocolName()
    {
        return WindowsIisSource.DISPLAY_TEXT;
    }

    protected void addTailer(List<FileTailerConfig> configs, LogType logType, String folderPath) throws Exception {
        NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(getDomain(), getUsername(), getPassword());
        String smbUrl = String.format("smb://%s/%s", getServerIp(), folderPath);
        if (logger.isDebugEnabled())
            logger.debug("Setting up SMB URL: " + smbUrl);
        IFolder folder = getFolderToMonitor(smbUrl, auth);
        ITextFileLineProcessor lineProcessor = createLineProcessor(logType);
        // Uses the configured file pattern, not the log type's default, and passes on any
        // reflection failure.
        IFileSelector selector = logType.getFileSelector(getFilePattern());
        int refreshMillis = getRefreshMillis();
        boolean recursive = isRecursive();
        // "configId + \"\"" turns the id into the String the config expects.
        configs.add(new FileTailerConfig(configId + "", logSourceIdentifier, smbUrl, lineProcessor, folder, refreshMillis, selector, recursive, isForceFileRead()));
    }

    protected void addIisTailer(List<FileTailerConfig> configs) throws Exception {
        addTailer(configs, LogType.IIS, getFolderPath());
    }
    
    protected void addTailerConfigs(List<FileTailerConfig> configs) throws Exception {
        addIisTailer(configs);
    }

    protected ITextFileLineProcessor createLineProcessor(LogType logType) throws Exception {
        return new W3CLogLineProcessor(this, logType.getDelim(), logType.getDevice()) {
            @Override
            protected void prependFields(IFilesystemObject fileDetails, String fieldsString, StringBuilder s) {
                // The base fields are written first, so the tag always follows them; for IIS this
                // appends "AgentLogFormat=W3C" and a tab.
                super.prependFields(fileDetails, fieldsString, s);
                s.append(String.format("AgentLogFormat=%s\t", logType.getFormatTag()));
            }
        };
    }


}
