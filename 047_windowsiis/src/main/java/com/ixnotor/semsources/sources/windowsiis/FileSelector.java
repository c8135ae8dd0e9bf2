package com.ixnotor.semsources.sources.windowsiis;

import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.MulitpleFolderNewestFileSelector;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of the file selector for WindowsIIS
 * 
 * Given all the windows log files (matched by the files pattern) this finds the most recent one based on the date stored in the filename.
 */
public class FileSelector extends MulitpleFolderNewestFileSelector
{
    /**
     * Orders newest first by the date in the file name, so the selector can take the leading file.
     */
    public static final Comparator<IFilesystemObject> COMPARATOR = new Comparator<IFilesystemObject>() {
        // The greedy prefix makes the groups the last six digits before the extension, e.g.
        // "ex240315.log" gives 24, 03, 15.
        private Pattern filenamePattern = Pattern.compile(".*(\\d{2})(\\d{2})(\\d{2})\\.(?:LOG|log)");

        public int compare(IFilesystemObject fo1, IFilesystemObject fo2) {
            Matcher m1 = filenamePattern.matcher(fo1.getName());
            // A name that does not match compares equal to every other file.
            if (!m1.find())
                return 0;
            Matcher m2 = filenamePattern.matcher(fo2.getName());
            if (!m2.find())
                return 0;
            for (int i = 1; i <= m1.groupCount(); i++) {
                int i1 = Integer.parseInt(m1.group(i));
                int i2 = Integer.parseInt(m2.group(i));
                // Reversed subtraction sorts larger dates first; two-digit values cannot overflow.
                int diff = i2 - i1;
                if (diff != 0)
                    return diff;
            }
            return 0;
        }
    };

    public FileSelector() {
        super(IWindowsIisConfigKeys.FILE_GLOB_PATTERN, COMPARATOR);
    }

    public FileSelector(String aPattern) {
        super(aPattern, COMPARATOR);
    }

}
