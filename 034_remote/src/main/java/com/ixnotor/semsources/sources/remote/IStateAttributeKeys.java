package com.ixnotor.semsources.sources.remote;

/**
 * The set of keys required to write/read state attributes from the
 * persisted session data/status. 
 *
 */
public interface IStateAttributeKeys {

	// general fields.
    public static final String STATE_ATTRIB_STREAM_STATE = "stream";

    // used for persisting what the last local/uncompressed file that has been written out that has not been deleted.
    public static final String STATE_ATTRIB_LOCAL_FILE = "localFile";
    
    // used for persisting what the current index within the remote list of files has already been processed.
    public static final String STATE_ATTRIB_REMOTE_FILE_INDEX = "remoteFileIndex";
    public static final String STATE_ATTRIB_CURRENT_EXTRACTED_FILE = "currentExtractedFile";

    public static final String STATE_ATTRIB_EXTRACTED_FILES = "extractedFiles";
    

    // used for recurrence scheduling
    public static final String STATE_ATTRIB_START_TIME_REACHED = "startTimeReached";
    /**
     * These keys hold decimal strings of Calendar YEAR, DAY_OF_YEAR, HOUR_OF_DAY and MINUTE.
     * JobScheduler parses them with Integer.parseInt, so a non-numeric stored value throws while
     * it is being built.
     */
    public static final String STATE_ATTRIB_NEXT_YEAR = "nextYear";
    public static final String STATE_ATTRIB_NEXT_DAY = "nextDay";
    public static final String STATE_ATTRIB_NEXT_HOUR = "nextHour";
    public static final String STATE_ATTRIB_NEXT_MINUTE = "nextMinute";
    
    public static final String STATE_ATTRIB_DOWNLOAD_COMPLETE = "downloadComplete";

    public static final String STATE_ATTRIB_REMOTE_FILE_LIST = "remoteFileList";

    // indicates whether or not we should truncate state attributes when they're loaded from disk.
    public static final String STATE_ATTRIB_PURGE_ON_LOAD = "purgeOnLoad";
    

    // last time we persisted state successfully...
    public static final String LAST_PERSISTED_TIMESTAMP = "lastPersistedTimestamp";
    
    // last 'helper' value (so we can pick up on changes and react from job scheduler).
    public static final String RUN_ON_SAVE_HELPER = "runOnSaveHelper";
    
    // last start time that was persisted (so we can pick up on changes of config and react from job scheduler)
    public static final String LAST_STARTTIME = "lastStarttime";
    /**
     * The LAST_* keys hold the config values seen on the previous run. JobScheduler compares
     * LAST_RECURRENCE and LAST_STARTTIME with the current config. A difference forces the next
     * fire time to be recomputed.
     */
    public static final String LAST_RECURRENCE = "lastRecurrence";
    public static final String LAST_REMOTE_DIR = "lastRemoteDir";
    public static final String LAST_SCP_REMOTE_FILE = "lastScpRemoteFile";
    public static final String LAST_FTP_FILE_PATTERN = "lastFtpFilePattern";
    
    // marks how many characters into the stream's last chunk/event's
    // buffer any processed event has read.. so we know if we can skip
    // the duplicate detection or not.
	public static final String STATE_ATTRIB_SKIP_CHARS = "skipChars";
    
}
