package com.ixnotor.semsources.sources.windowsiis;

import com.ixnotor.semsources.sources.smbtail.ISmbTailConfigKeys;

/**
 * FILE_GLOB_PATTERN is a regex, matching names such as "u_ex1.log" or "ex1.LOG".
 */
public interface IWindowsIisConfigKeys extends ISmbTailConfigKeys
{
   /** Config value (STRING) Logtype name for default IIS */ 
    public static final String LOG_TYPE_IIS = "IIS";

    /** Config value (String) the folder path to monitor for windows iis logs */
    public static final String IIS_FOLDER_PATH="c$/WINDOWS/system32/LogFiles/W3SVC1/";
    
    /** Config value (String) filename regex pattern to find windows iis logs */
    public static final String FILE_GLOB_PATTERN = "(?:u_)?ex.*\\.(?:log|LOG)";


}
