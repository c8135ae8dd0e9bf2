package com.ixnotor.semsources.sources.smbtail.foldermonitor;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.util.Utils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A quick implementation based on regexes.  Note that the "select" method
 * returns true if the regular expression is found anywhere in the source filename.
 * To ensure that files are only selected if the regex matches the name in its
 * entirety, make the regex string start with ^ and end with $.
 * 
 */
public class DefaultFileSelector implements IFileSelector
{

    
    /**
     * The regex source is kept so getPattern and toString can show it exactly as given.
     */
    private String filePatternString;
    private Pattern filePattern;
    private ILogger logger = FrameworksContext.getInstance().getLogger(DefaultFileSelector.class);

    public DefaultFileSelector(String filePatternString)
    {
        // Null is rejected first. An invalid regex makes Pattern.compile throw, so a bad pattern
        // fails here rather than at selection time.
        Utils.throwIAEIfNull(filePatternString, "filePatternString");
        this.filePatternString = filePatternString;
        filePattern = Pattern.compile(this.filePatternString);
    }

    public String getPattern()
    {
        return filePatternString;
    }
    
    public Pattern getFilePattern()
    {
        return filePattern;
    }
    
    /**
     * Regex selection depends only on each name, so no seeding is needed.
     */
    @Override
    public void seed(List<IFilesystemObject> files)
    {
        // noop
    }

    @Override
    public boolean select(IFilesystemObject file)
    {
        // find() accepts a match anywhere in the name. For example, "log" selects "app.log.1".
        boolean retVal = filePattern.matcher(file.getName()).find();
        // Only positive selections are logged.
        if (logger.isDebugEnabled() && retVal)
        {
            logger.debug("select " + retVal + " for pat " + this.filePattern + " in file " + file.getName());
        }
        return retVal;
    }
    
    public String toString() {
        return "regex: " + this.filePatternString;
    }

}
