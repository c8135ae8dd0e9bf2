package com.ixnotor.semsources.sources.oracle;

import com.ixnotor.semsources.sources.smbtail.ISmbTailConfigKeys;

/**
 * Adds the listener defaults on top of the SMB tail keys; the escaped dot in the file regex
 * matches only a literal period.
 */
public interface IOracleListenerTailConfigKeys extends ISmbTailConfigKeys {

    /**
     * The path that the protocol should use to look for log files, once given credentials
     */
    public static final String DEFAULT_PATH = "";
    
    /**
     * Log file names that the protocol will know to parse
     */
    public static final String DEFAULT_LOG_FILE_REGEX = "listener\\.log";
    
}
