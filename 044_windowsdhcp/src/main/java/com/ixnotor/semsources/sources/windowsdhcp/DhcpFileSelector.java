/*
 * Filters folder entries by name against a regular expression, which defaults to the weekday DHCP
 * server log names. The tail provider builds it with a configured pattern, and the source's log
 * type builds it with the default. seed pushes each listed file through select, which answers
 * whether a name qualifies.
 */
package com.ixnotor.semsources.sources.windowsdhcp;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.NewestFileSelector;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Identifies files as candidates for tailing.
 * 
 */
public class DhcpFileSelector extends NewestFileSelector
{
    private static final ILogger logger = FrameworksContext.getInstance().getLogger(DhcpFileSelector.class);

    /**
     * Matches one name per weekday, such as DhcpSrvLog-Mon.log; the escaped dot matches only a
     * literal dot.
     */
    private static final String DEFAULT_PATTERN = "DhcpSrvLog-(?:Sun|Mon|Tue|Wed|Thu|Fri|Sat)\\.log";
    private Pattern filePat;

    public DhcpFileSelector()
    {
        super(DEFAULT_PATTERN);
        filePat = Pattern.compile(DEFAULT_PATTERN);
    }

    public DhcpFileSelector(String filePattern)
    {
        super(filePattern);
        // Compiles whatever getPattern returns once the superclass constructor has run.
        filePat = Pattern.compile(getPattern());
    }

    /**
     * Primes the selector by running each of the provided files through {@link #select(IFilesystemObject)}.
     */
    @Override
    public void seed(List<IFilesystemObject> files)
    {
        determineNewest(files);
    }

    private void determineNewest(List<IFilesystemObject> files)
    {
        for (IFilesystemObject filesystemObject : files)
        {
            select(filesystemObject);
        }
    }

    @Override
    public boolean select(IFilesystemObject file)
    {
        Matcher m = filePat.matcher(file.getName());
        // find accepts a match anywhere in the name, so a name with extra text around a weekday
        // log name also passes.
        if (m.find())
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("select: name (" + file.getName() + ") matched.");
            }
        } else
        {
            logger.debug("select: name=(" + file.getName() + ") didn't match pattern=" + filePat.pattern());
            return false;
        }
        return true;
    }

}
