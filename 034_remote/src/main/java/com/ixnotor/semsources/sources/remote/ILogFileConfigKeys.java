/*
 * Holds the string names of a remote source's configuration keys, followed by a second group of
 * constants prefixed EVENT_GENERATOR_TYPE_. The interface declares only constants, so a class that
 * implements it or imports it statically gets these names in scope. A key's text does not always
 * match its constant name: REMOTE_PASSWORD is stored as "remotePass".
 */
package com.ixnotor.semsources.sources.remote;

public interface ILogFileConfigKeys {

	public static final String LOCAL_DIR = "localDir";
	public static final String SERVICE_TYPE = "serviceType";
	public static final String REMOTE_USER = "remoteUser";
	public static final String REMOTE_HOST = "remoteHost";
	public static final String SSH_KEY_FILE = "sshKeyFile";
	public static final String REMOTE_PASSWORD = "remotePass";
	public static final String REMOTE_PASSWORD_CONFIRM = "remotePassConfirm";
	public static final String SCP_REMOTE_FILE = "scpRemoteFile";
	public static final String FTP_FILE_PATTERN = "ftpFilePattern";
	public static final String FTP_TRANSFER_MODE = "ftpTransferMode";
	public static final String REMOTE_DIR = "remoteDir";
	/**
	 * JobScheduler splits the start time it reads from its config on ':' and parses the first two
	 * parts as hour and minute, so a value such as "14:30" fires at 14:30.
	 */
	public static final String START_TIME = "startTime";
	/**
	 * JobScheduler needs a positive integer followed by M, H or D, such as "15M" or "2D". "0D"
	 * throws IllegalArgumentException. A value with no number before the letter, such as "D",
	 * fails in Integer.parseInt first.
	 */
	public static final String RECURRENCE = "recurrence";
	public static final String PROCESSOR = "processor";
	public static final String CHANGE_LOCAL_DIR = "changeLocalDir";
	public static final String EPS_THROTTLE = "epsThrottle";
	public static final String IGNORING_DUPLICATES = "ignoringDuplicates";
	public static final String REMOTE_PORT = "remotePort";
	public static final String EVENT_GENERATOR_TYPE = "eventGenerator";
	public static final String RECURSIVE = "recursive";
	public static final String PROTOCOL_OVERRIDE = "protocolOverride";
	public static final String RUN_ON_SAVE = "runOnSave";
	/**
	 * IStateAttributeKeys.RUN_ON_SAVE_HELPER has the same text. JobScheduler stores the last
	 * boolean under that name and reports a change only when a new value differs from it.
	 */
	public static final String RUN_ON_SAVE_HELPER = "runOnSaveHelper";
	public static final String FOLDER_SEPARATOR = "folderSeparator";

	/**
	 * Unlike the keys above, several of these texts have spaces and mixed case, so any match
	 * against them needs the exact text.
	 */
	public static final String EVENT_GENERATOR_TYPE_NONE = "NONE";
	public static final String EVENT_GENERATOR_TYPE_LINE_BY_LINE = "LINEBYLINE";
	public static final String EVENT_GENERATOR_TYPE_HPTANDEM = "HPTANDEM";
	public static final String EVENT_GENERATOR_TYPE_AACL = "DPI subscriber data";
	public static final String EVENT_GENERATOR_TYPE_QRADAR_EVENT_EXPORT = "QRadar Event Export";
	public static final String EVENT_GENERATOR_TYPE_WAS = "WebSphere Application Server";
	public static final String EVENT_GENERATOR_TYPE_W3C = "W3C";
	public static final String EVENT_GENERATOR_TYPE_FAIRWARNING = "Fair Warning";
	public static final String EVENT_GENERATOR_TYPE_ORACLE_OS_AUDIT = "Oracle OS Audit";
	public static final String EVENT_GENERATOR_TYPE_JUNIPER_SBR = "Juniper SBR";
	public static final String EVENT_GENERATOR_TYPE_ORACLE_WEBLOGIC = "Oracle BEA WebLogic";
	public static final String EVENT_GENERATOR_TYPE_SAP_AUDIT_LOGS = "SAP Audit Logs";



}
