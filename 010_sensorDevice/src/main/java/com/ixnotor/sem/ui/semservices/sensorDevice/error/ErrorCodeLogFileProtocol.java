/*
 * Defines short error codes for log-file collection settings: local and remote directories, user,
 * host, port, password or SSH key, SCP file, FTP file pattern, start time, recurrence and EPS
 * throttle. The class holds no state or methods, and callers read only its static final values,
 * which Java inlines as compile-time constants, so changing a value requires recompiling its
 * users.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.error;

public final class ErrorCodeLogFileProtocol {

    /**
     * Codes begin at 27350 and stay below the short maximum of 32767; most checks with a _TOO_LONG
     * variant take the next value.
     */
    public final static short PC_LOGFILE_LOCAL_DIR = 27350;
    public final static short PC_LOGFILE_LOCAL_DIR_TOO_LONG = 27351;
    public final static short PC_LOGFILE_REMOTE_USER = 27352;
    public final static short PC_LOGFILE_REMOTE_USER_TOO_LONG = 27353;
    public final static short PC_LOGFILE_REMOTE_HOST = 27354;
    public final static short PC_LOGFILE_REMOTE_HOST_TOO_LONG = 27355;
    public final static short PC_LOGFILE_NO_SSH_OR_PASSWORD = 27356;
    public final static short PC_LOGFILE_SSH_KEY = 27357;
    public final static short PC_LOGFILE_REMOTE_PASSWORD = 27358;
    public final static short PC_LOGFILE_SCP_REMOTE_FILE = 27359;
    public final static short PC_LOGFILE_SCP_REMOTE_FILE_TOO_LONG = 27360;
    public final static short PC_LOGFILE_FTP_FILE_PATTERN = 27361;
    public final static short PC_LOGFILE_FTP_FILE_PATTERN_TOO_LONG = 27362;
    public final static short PC_LOGFILE_REMOTE_DIR = 27363;
    public final static short PC_LOGFILE_REMOTE_DIR_TOO_LONG = 27364;
    public final static short PC_LOGFILE_START_TIME = 27365;
    public final static short PC_LOGFILE_RECURRENCE = 27366;
    public final static short PC_LOGFILE_REMOTE_PASSWORD_TOO_LONG = 27367;
    public final static short PC_LOGFILE_EPS_THROTTLE = 27368;
    public final static short PC_LOGFILE_RECURRENCE_TOO_SHORT = 27369;
    public final static short PC_LOGFILE_REMOTE_PORT = 27370;
    /**
     * Numbering skips 27371 here, so codes cannot be derived by offset from 27350.
     */
    public final static short PC_LOGFILE_REMOTE_HOST_EMPTY = 27372;
    public final static short PC_LOGFILE_NO_PASSWORD_OR_SSH = 27373;
    public final static short PC_LOGFILE_BOTH_PASSWORD_AND_SSH = 27374;
    /**
     * The remaining codes start a second block at 27480, leaving 27375 to 27479 unassigned within
     * this class.
     */
    public final static short PC_LOGFILE_REMOTE_PASSWORD_CONFIRM_NOMATCH = 27480;
    public final static short PC_LOGFILE_FTP_FILE_PATTERN_REGEX = 27481;
    public final static short PC_LOGFILE_REMOTE_DIR_WHITESPACE = 27482;
    public final static short PC_LOGFILE_RECURRENCE_QUANTITY_TOO_LARGE = 27483;
}
