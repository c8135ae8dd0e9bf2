/*
 * Supplies the log-file sensor-device configuration form: a shared list of fields, browser script
 * that shows or hides fields for the chosen transfer service and mode, option lists for the
 * drop-downs, default values and server-side validation. The static block builds the field list
 * once, when the class loads. It adds the protocolOverride field only if a flag file exists under
 * conf/ at that moment. populateCollections stores each option collection on the request under the
 * attribute name that the matching OPTION field refers to, and getOnload runs the two script
 * functions that getJavaScript defines and that the fields name as change handlers. setDefaults
 * blanks every listed field and then fills in starting values, while validate reads the submitted
 * values, records each failure on the session without stopping at the first one, and rewrites
 * several blank flags to "false".
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeLogFileProtocol;
import com.ixnotor.semsources.sources.remote.ILogFileConfigKeys;
import com.ixnotor.semsources.sources.remote.eventgenerator.EventGeneratorType;
import com.ixnotor.semsources.sources.remote.preprocessor.PreprocessorType;
import com.ixnotor.semsources.sources.remote.transferprotocol.AvailableProtocols;
import com.ixnotor.semsources.sources.remote.transferprotocol.ftp.FTPConfig;
import com.ixnotor.uiframeworks.uiitems.Option;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Serves the configuration form for one transfer-based log source; no instance fields are kept, so
 * all instances share the static field list and patterns.
 */
public class LogFileConfigDelegate implements IProtocolConfigDelegate, ILogFileConfigKeys {

	/**
	 * Name of the flag file looked up under conf/; its presence unlocks the protocolOverride field
	 * and the QRADAR_EVENT_EXPORT event generator.
	 */
	private static final String LFP_ENABLE_CONFIG = "logfileprotocol.enable_config";

	/**
	 * Shared by every instance and filled only by the static block; callers get it through
	 * getParams as a read-only view, and blankFields walks it in this order.
	 */
	private static ArrayList<Param> params = null;

	private static final Pattern START_TIME_PATTERN;
	private static final Pattern RECURRENCE_PATTERN;
	private static final Pattern IS_ONLY_WHITESPACE;
	
	/**
	 * Runs once per class load, so the protocolOverride field is added or left out for the life of
	 * the class even if the flag file appears or disappears later; getEventGeneratorOptions, by
	 * contrast, checks the file on every call.
	 */
	static
	{
		params = new ArrayList<Param>();
		
		// The fourth argument names the request attribute that populateCollections fills
		// ("serviceTypeOptions"), and the last names the script function getJavaScript defines, so
		// all three names must change together.
		params.add( new Param( Param.ParamType.OPTION, "serviceType", "jsp.eventviewer.LogFileConfig.serviceType", "serviceTypeOptions", null, "onChangeTransferProtocol()" ) );
		params.add( new Param( Param.ParamType.HOST,    "remoteHost", "jsp.eventviewer.LogFileConfig.remoteHost" ) );
		params.add( new Param( Param.ParamType.TEXT,        "remotePort", "jsp.eventviewer.LogFileConfig.remotePort" ) );
		params.add( new Param( Param.ParamType.TEXT,        "remoteUser", "jsp.eventviewer.LogFileConfig.remoteUser" ) );
		params.add( new Param( Param.ParamType.PASSWORD,    "remotePass", "jsp.eventviewer.LogFileConfig.remotePass" ) );
		params.add( new Param( Param.ParamType.PASSWORD,    "remotePassConfirm", "jsp.eventviewer.LogFileConfig.remotePassConfirm" ) );
		params.add( new Param( Param.ParamType.TEXT,        "sshKeyFile", "jsp.eventviewer.LogFileConfig.sshKeyFile" ) );
		params.add( new Param( Param.ParamType.TEXT,        "remoteDir", "jsp.eventviewer.LogFileConfig.remoteDir" ) );
		params.add( new Param( Param.ParamType.BOOLEAN,      "recursive", "jsp.eventviewer.LogFileConfig.recursive" ) );
		params.add( new Param( Param.ParamType.TEXT,        "scpRemoteFile", "jsp.eventviewer.LogFileConfig.scpRemoteFile" ) );
		params.add( new Param( Param.ParamType.TEXT,        "ftpFilePattern", "jsp.eventviewer.LogFileConfig.ftpFilePattern" ) );
		// Its change handler re-applies the ASCII and BINARY rules; the values offered come from
		// FTPConfig.TransferMode names, which the script compares against "ASCII" and "BINARY".
		params.add( new Param( Param.ParamType.OPTION,      "ftpTransferMode", "jsp.eventviewer.LogFileConfig.ftpTransferMode","ftpTransferModeOptions", null, "onChangeTransferProtocolMode()" ) );
		params.add( new Param( Param.ParamType.TEXT,        "startTime", "jsp.eventviewer.LogFileConfig.startTime" ) );
		params.add( new Param( Param.ParamType.TEXT,        "recurrence", "jsp.eventviewer.LogFileConfig.recurrence" ) );
		params.add( new Param( Param.ParamType.BOOLEAN,      "runOnSave", "jsp.eventviewer.LogFileConfig.runOnSave" ) );
		// Carries no label; validate flips its value on each submission where runOnSave is set,
		// and setDefaults starts it at "true".
		params.add( new Param( Param.ParamType.HIDDEN,       "runOnSaveHelper", "" ) );
		params.add( new Param( Param.ParamType.TEXT,        "epsThrottle", "jsp.eventviewer.LogFileConfig.epsThrottle" ) );
		params.add( new Param( Param.ParamType.OPTION,      "processor", "jsp.eventviewer.LogFileConfig.processor", "processorOptions" ) );
		params.add( new Param( Param.ParamType.BOOLEAN,      "ignoringDuplicates", "jsp.eventviewer.LogFileConfig.ignoringDuplicates" ) );
		params.add( new Param( Param.ParamType.BOOLEAN,      "changeLocalDir", "jsp.eventviewer.LogFileConfig.changeLocalDir", "checkDepends(this)" ) );
		// Refers to changeLocalDir, the checkbox declared just above, whose change handler is
		// checkDepends(this).
		params.add( new Param( Param.ParamType.TEXT,        "localDir", "jsp.eventviewer.LogFileConfig.localDir", null, "changeLocalDir" ) );
		params.add( new Param( Param.ParamType.OPTION,       "eventGenerator", "jsp.eventviewer.LogFileConfig.eventGenerator", "eventGeneratorOptions" ) );
		params.add( new Param( Param.ParamType.HIDDEN,       "folderSeparator", "jsp.eventviewer.LogFileConfig.folderSeparator" ) );

		
		boolean exists = isEnableConfigFlagExists();
		if( exists )
		{
			params.add( new Param( Param.ParamType.OPTION,       "protocolOverride", "jsp.eventviewer.LogFileConfig.protocolOverride", "protocolOverrideOptions" ) );
		}
		
		// Accepts hours 00 to 23 and minutes 00 to 59: "07:30" and "23:59" fit, while "24:00" and
		// "7:30" do not.
		START_TIME_PATTERN = Pattern.compile("(?:0\\d|1\\d|2[0-3]):[0-5]\\d");
		    // 2-digit hour {00 to 23} : 2-digit minute {00 to 59}
		    // used to validate the "Start Time" in the Sensor Device form
		RECURRENCE_PATTERN = Pattern.compile("^(\\d+)(M|H|D)$");
		    // positive integer followed by one of M H D
		    // used to validate the recurrence in the Sensor Device form
		IS_ONLY_WHITESPACE = Pattern.compile( "^\\s+$" );
		    // check for whitespace-only string

	}
	
	/**
	 * @return true if should show the hidden config
	 */
	private static boolean isEnableConfigFlagExists()
	{
		// A relative path, so java.io.File resolves it against the process working directory, not
		// against the location of this class.
		File lfpProtocolOverride = new File( "conf/" + LFP_ENABLE_CONFIG );
		boolean exists = lfpProtocolOverride.exists();
		ILogger logger = FrameworksContext.getInstance().getLogger( LogFileConfigDelegate.class );
		// The guard skips building the argument array when debug output is off.
		if( logger.isDebugEnabled() )
		{
			logger.debug( "checking for existence of file [%s] ... [%b] ... to show hidden config", new Object[]{ lfpProtocolOverride.getAbsolutePath(), exists } );
		}
		return exists;
	}

	/**
	 * Runs the protocol function first, so it puts the HPTANDEM option back before the mode
	 * function gets a chance to remove it for ASCII; reversing the order would leave the option
	 * set in a different state.
	 */
	public String getOnload() {
		return "onChangeTransferProtocol();" +
		       "onChangeTransferProtocolMode();";
	}

	/**
	 * Both generated functions find each field by its "value(name)" element name and show or hide
	 * the whole row by styling the field's grandparent node, so they depend on the fields being
	 * rendered inside table rows.
	 */
	public String getJavaScript() {
		StringBuffer outBuffer = new StringBuffer();
		outBuffer.append("function onChangeTransferProtocolMode()\n");
		outBuffer.append("{\n");
		// ASCII mode hides the processor row, forces the processor to NONE and removes every
		// HPTANDEM option from the event generator list.
		outBuffer.append("\tif ( document.getElementsByName( \"value(ftpTransferMode)\" )[0].value == \"ASCII\" )\n");
		outBuffer.append("\t{\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(processor)\" )[0].parentNode.parentNode.style.display = \"none\";\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(processor)\" )[0].value = \"NONE\";\n");
		outBuffer.append("\t\tvar eventSelect = document.getElementsByName ( \"value(eventGenerator)\" );\n");
		outBuffer.append("\t\tvar loop = 0;\n");
		// Walks the options from the last index down, so removing one does not shift the indexes
		// still to be visited.
		outBuffer.append("\t\tfor(loop = eventSelect[0].length -1; loop >= 0; loop --)\n");
		outBuffer.append("\t\t{\n");
		outBuffer.append("\t\tif(eventSelect[0][loop].value == \"HPTANDEM\")\n");
		outBuffer.append("\t\t\t eventSelect[0].remove(loop);\n");
		outBuffer.append("\t\t}\n");
		outBuffer.append("   }\n");
		// BINARY mode shows the processor row again and adds HPTANDEM back only if no option with
		// that value is present, which keeps repeated mode changes from adding duplicates.
		outBuffer.append("\telse if ( document.getElementsByName( \"value(ftpTransferMode)\" )[0].value == \"BINARY\" )\n");
		outBuffer.append("\t{\n");
		// Uses "block" when domapi.isIE is true and "table-row" otherwise to make the row visible
		// again.
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(processor)\" )[0].parentNode.parentNode.style.display = ( domapi.isIE ? \"block\" : \"table-row\" );\n");
		outBuffer.append("\t\tvar eventSelect = document.getElementsByName ( \"value(eventGenerator)\" );\n");
		outBuffer.append("\t\tvar loop = 0;\n");
		outBuffer.append("\t\tvar hpTandemPresent = 0;\n");
		outBuffer.append("\t\tfor(loop = eventSelect[0].length -1; loop >= 0; loop --)\n");
		outBuffer.append("\t\t{\n");
		outBuffer.append("\t\tif(eventSelect[0][loop].value == \"HPTANDEM\")\n");
		outBuffer.append("\t\t\t hpTandemPresent = 1;\n");
		outBuffer.append("\t\t}\n");
		outBuffer.append("\t\tif(!hpTandemPresent)\n");
		outBuffer.append("\t\t\t {\n");
		// The two-argument select add call is tried first; if it throws, the one-argument form is
		// used instead, so the option is added either way.
		outBuffer.append("\t\t\t \t\ttry{\n");
		outBuffer.append("\t\t\t \t\t eventSelect[0].add(new Option(\"HPTANDEM\", \"HPTANDEM\"), null);\n");
		outBuffer.append("\t\t\t \t\t\t}\n");
		outBuffer.append("\t\t\t \t\tcatch(e){\n");
		outBuffer.append("\t\t\t \t\t\t eventSelect[0].add(new Option(\"HPTANDEM\", \"HPTANDEM\"));\n");
		outBuffer.append("\t\t\t \t\t\t}\n");
		outBuffer.append("\t\t\t }\n");
		outBuffer.append("   }\n");
		outBuffer.append("}\n");
		outBuffer.append("\n");
		// Starts by making sure HPTANDEM is in the event generator list, then applies the
		// visibility and port rules for the chosen service; a service value other than SCP, FTP or
		// SFTP leaves every row as it was.
		outBuffer.append("function onChangeTransferProtocol()\n");
		outBuffer.append("{\n");
		outBuffer.append("\t\tvar eventSelect = document.getElementsByName ( \"value(eventGenerator)\" );\n");
		outBuffer.append("\t\tvar loop = 0;\n");
		outBuffer.append("\t\tvar hpTandemPresent = 0;\n");
		outBuffer.append("\t\tfor(loop = eventSelect[0].length -1; loop >= 0; loop --)\n");
		outBuffer.append("\t\t{\n");
		outBuffer.append("\t\tif(eventSelect[0][loop].value == \"HPTANDEM\")\n");
		outBuffer.append("\t\t\t hpTandemPresent = 1;\n");
		outBuffer.append("\t\t}\n");
		outBuffer.append("\t\tif(!hpTandemPresent)\n");
		outBuffer.append("\t\t\t {\n");
		outBuffer.append("\t\t\t \t\ttry{\n");
		outBuffer.append("\t\t\t \t\t eventSelect[0].add(new Option(\"HPTANDEM\", \"HPTANDEM\"), null);\n");
		outBuffer.append("\t\t\t \t\t\t}\n");
		outBuffer.append("\t\t\t \t\tcatch(e){\n");
		outBuffer.append("\t\t\t \t\t\t eventSelect[0].add(new Option(\"HPTANDEM\", \"HPTANDEM\"));\n");
		outBuffer.append("\t\t\t \t\t\t}\n");
		outBuffer.append("\t\t\t }\n");
		// SCP hides duplicate handling, file pattern, transfer mode and recursion, and shows the
		// remote file and SSH key rows.
		outBuffer.append("\tif ( document.getElementsByName( \"value(serviceType)\" )[0].value == \"SCP\" )\n");
		outBuffer.append("\t{\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(ignoringDuplicates)\" )[0].parentNode.parentNode.style.display = \"none\";\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(ftpFilePattern)\" )[0].parentNode.parentNode.style.display = \"none\";\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(ftpTransferMode)\" )[0].parentNode.parentNode.style.display = \"none\";\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(scpRemoteFile)\" )[0].parentNode.parentNode.style.display = ( domapi.isIE ? \"block\" : \"table-row\" );\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(sshKeyFile)\" )[0].parentNode.parentNode.style.display = ( domapi.isIE ? \"block\" : \"table-row\" );\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(recursive)\" )[0].parentNode.parentNode.style.display = \"none\";\n");
		// The port is switched only when it still holds the other service's usual value, so 21
		// becomes 22 here, while a custom port such as 2222 is kept.
		outBuffer.append("\t\tif ( document.getElementsByName ( \"value(remotePort)\" )[0].value == \"21\")\n");
		outBuffer.append("\t\t{\n");
		outBuffer.append("\t\t\tdocument.getElementsByName ( \"value(remotePort)\" )[0].value = 22;\n");
		outBuffer.append("\t\t}\n");
		outBuffer.append("\t}\n");
		// FTP shows duplicate handling, file pattern, transfer mode and recursion, hides the SCP
		// file and SSH key rows, and moves port 22 to 21.
		outBuffer.append("\telse if ( document.getElementsByName( \"value(serviceType)\" )[0].value == \"FTP\" )\n");
		outBuffer.append("\t{\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(ignoringDuplicates)\" )[0].parentNode.parentNode.style.display = ( domapi.isIE ? \"block\" : \"table-row\" );\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(ftpFilePattern)\" )[0].parentNode.parentNode.style.display = ( domapi.isIE ? \"block\" : \"table-row\" );\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(ftpTransferMode)\" )[0].parentNode.parentNode.style.display = ( domapi.isIE ? \"block\" : \"table-row\" );\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(scpRemoteFile)\" )[0].parentNode.parentNode.style.display = \"none\";\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(sshKeyFile)\" )[0].parentNode.parentNode.style.display = \"none\";\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(recursive)\" )[0].parentNode.parentNode.style.display = ( domapi.isIE ? \"block\" : \"table-row\" );\n");
		outBuffer.append("\t\tif ( document.getElementsByName ( \"value(remotePort)\" )[0].value == \"22\")\n");
		outBuffer.append("\t\t{\n");
		outBuffer.append("\t\t\tdocument.getElementsByName ( \"value(remotePort)\" )[0].value = 21;\n");
		outBuffer.append("\t\t}\n");
		// Repeats the ASCII removal because the HPTANDEM option was just added back at the top of
		// this function.
		outBuffer.append("\t\tif ( document.getElementsByName( \"value(ftpTransferMode)\" )[0].value == \"ASCII\" )\n");
		outBuffer.append("\t\t{\n");
		outBuffer.append("\t\t\tvar eventSelect = document.getElementsByName ( \"value(eventGenerator)\" );\n");
		outBuffer.append("\t\t\tvar loop = 0;\n");
		outBuffer.append("\t\t\tfor(loop = eventSelect[0].length -1; loop >= 0; loop --)\n");
		outBuffer.append("\t\t\t{\n");
		outBuffer.append("\t\t\tif(eventSelect[0][loop].value == \"HPTANDEM\")\n");
		outBuffer.append("\t\t\t\t eventSelect[0].remove(loop);\n");
		outBuffer.append("\t\t\t}\n");
		outBuffer.append("\t\t}\n");
		outBuffer.append("\t}\n");
		// SFTP matches FTP except that the transfer mode row is hidden and the SSH key row is
		// shown, and port 21 is moved to 22.
		outBuffer.append("\telse if ( document.getElementsByName( \"value(serviceType)\" )[0].value == \"SFTP\")\n");
		outBuffer.append("\t{\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(ignoringDuplicates)\" )[0].parentNode.parentNode.style.display = ( domapi.isIE ? \"block\" : \"table-row\" );\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(ftpFilePattern)\" )[0].parentNode.parentNode.style.display = ( domapi.isIE ? \"block\" : \"table-row\" );\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(ftpTransferMode)\" )[0].parentNode.parentNode.style.display = \"none\";\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(scpRemoteFile)\" )[0].parentNode.parentNode.style.display = \"none\";\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(sshKeyFile)\" )[0].parentNode.parentNode.style.display = ( domapi.isIE ? \"block\" : \"table-row\" );\n");
		outBuffer.append("\t\tdocument.getElementsByName ( \"value(recursive)\" )[0].parentNode.parentNode.style.display = ( domapi.isIE ? \"block\" : \"table-row\" );\n");
		outBuffer.append("\t\tif ( document.getElementsByName ( \"value(remotePort)\" )[0].value == \"21\")\n");
		outBuffer.append("\t\t{\n");
		outBuffer.append("\t\t\tdocument.getElementsByName ( \"value(remotePort)\" )[0].value = 22;\n");
		outBuffer.append("\t\t}\n");
		outBuffer.append("\t}\n");
		outBuffer.append("}\n");
		return outBuffer.toString();
	}
	
	/**
	 * Offers every AvailableProtocols value except UNKNOWN, with the toString text used as both
	 * label and value; the script's "SCP", "FTP" and "SFTP" checks rely on those texts.
	 */
	public static Collection<Option> getServiceTypeOptions()
	{
		Collection<Option> options = new ArrayList<Option>();
		for( AvailableProtocols protocol : AvailableProtocols.values() )
		{
			if(!AvailableProtocols.UNKNOWN.equals(protocol))
			{
				options.add( new Option( protocol.toString(), protocol.toString() ) );
			}
		}
		return options;
	}
	
	/**
	 * Offers every PreprocessorType in declaration order, using toString as both label and value;
	 * the ASCII script branch sets "NONE", and setDefaults uses the same value.
	 */
	public static Collection<Option> getProcessorOptions()
	{
		Collection<Option> options = new ArrayList<Option>();
		for( int i = 0; i < PreprocessorType.values().length; i++ )
		{
			options.add( new Option( PreprocessorType.values()[i].toString(), PreprocessorType.values()[i].toString() ) );
		}
		return options;
	}
	
	/**
	 * NONE is never offered, and QRADAR_EVENT_EXPORT is offered only while the flag file exists at
	 * the time of this call; labels come from getDisplayText and values from getName.
	 */
	public static Collection<Option> getEventGeneratorOptions()
	{
		boolean flagExists = isEnableConfigFlagExists();
		Collection<Option> options = new ArrayList<Option>();
		
		EventGeneratorType[] types = EventGeneratorType.values();
		
		for( int i = 0; i < types.length; i++ )
		{
			EventGeneratorType type = types[i];
			if( !type.equals( EventGeneratorType.QRADAR_EVENT_EXPORT ) || flagExists )
			{
				if( !type.equals( EventGeneratorType.NONE ) )
				{
					options.add( new Option( type.getDisplayText(), type.getName() ) );
				}
			}
		}

		return options;
	}
	
	public static Collection<Option> getProtocolOptions()
	{
		Collection<Option> options = new ArrayList<Option>();
		// Sorts by name, ignoring case, so "agent" and "Beta" are listed in that order no matter
		// how getProtocols returns them.
		List<DeviceProtocol> dps = Arrays.asList( DeviceProtocol.getProtocols() );
		Collections.sort( dps, new Comparator<DeviceProtocol>(){
			@Override
			public int compare( DeviceProtocol o1, DeviceProtocol o2 )
			{
				return String.CASE_INSENSITIVE_ORDER.compare( o1.getName(), o2.getName() );
			}}
		);
		DeviceProtocol classify = DeviceProtocol.getByName( "CLASSIFY" );
		DeviceProtocol eventCre = DeviceProtocol.getByName( "Event CRE" );
		for( DeviceProtocol deviceProtocol : dps )
		{
			// CLASSIFY and Event CRE are left out; each option value is the protocol id as a
			// string, which matches the value setDefaults writes for protocolOverride.
			if( !deviceProtocol.equals( classify ) && !deviceProtocol.equals( eventCre ) )
			{
				options.add( new Option( deviceProtocol.getName(), "" + deviceProtocol.getId() ) );	
			}
		}
		return options;
	}
	
	/**
	 * Uses the enum name as both label and value, so BINARY, the setDefaults value, is among the
	 * choices.
	 */
	public static Collection<Option> getFtpTransferModeOptions()
	{
		Collection<Option> options = new ArrayList<Option>();
		for( FTPConfig.TransferMode transferMode : FTPConfig.TransferMode.values() )
		{
			options.add( new Option( transferMode.name(), transferMode.name() ) );
		}
		return options;
	}
	
	/**
	 * Checks are not short-circuited: each failure found adds its own message, and the method also
	 * normalizes the form values in place, so calling it has side effects even when the input is
	 * valid.
	 */
	public void validate( SensorDeviceForm sensorDevice ) throws Exception
	{
		ISessionContext session = sensorDevice.getSessionContext();
		
		String localDir = sensorDevice.getString( "localDir" );
		ValidatorUtils.validateStringNotEmpty( localDir, ErrorCodeLogFileProtocol.PC_LOGFILE_LOCAL_DIR, "Local Directory must not be empty", session );
		ValidatorUtils.validateStringMaxLength( localDir, 255, ErrorCodeLogFileProtocol.PC_LOGFILE_LOCAL_DIR_TOO_LONG, "Local Directory must not exceed 255 characters", session );
		
		String remoteHost = sensorDevice.getString( "remoteHost" );
		ValidatorUtils.validateStringNotEmpty( remoteHost, ErrorCodeLogFileProtocol.PC_LOGFILE_REMOTE_HOST_EMPTY, "Remote IP or Hostname must not be empty", session );
		// Reports an error when validateHostname rejects the value, or when the value looks like a
		// dotted name ending in a digit but validateIP rejects it.
		if ( ( ValidatorUtils.isDottedWithDigitAtTheEnd(remoteHost) 
				&& !ValidatorUtils.validateIP( remoteHost ) ) 
				|| !ValidatorUtils.validateHostname( remoteHost ) ) {
			session.createErrorMessage( ErrorCodeLogFileProtocol.PC_LOGFILE_REMOTE_HOST, "Remote IP or Hostname must be a valid IPv4 address or hostname" );
		}
		ValidatorUtils.validateStringMaxLength( remoteHost, 255, ErrorCodeLogFileProtocol.PC_LOGFILE_REMOTE_HOST_TOO_LONG, "Remote IP or Hostname must not exceed 255 characters", session );
		
		String remoteUser = sensorDevice.getString( "remoteUser" );
		// The length check runs only when the not-empty check reports success.
		if ( ValidatorUtils.validateStringNotEmpty( remoteUser, ErrorCodeLogFileProtocol.PC_LOGFILE_REMOTE_USER, "Remote User must not be empty", session ) )
		{
			ValidatorUtils.validateStringMaxLength( remoteUser, 255, ErrorCodeLogFileProtocol.PC_LOGFILE_REMOTE_USER_TOO_LONG, "Remote User must not exceed 255 characters", session );
		}
		
		String remotePort = sensorDevice.getString( "remotePort" );
		// Accepts only the range 1 to 65535, inclusive at both ends.
		ValidatorUtils.validateInteger( remotePort, 1, 65535, ErrorCodeLogFileProtocol.PC_LOGFILE_REMOTE_PORT, "Remote Port must be an integer, minimum 1, maximum 65535", session );
		
		String remotePassword = sensorDevice.getString( "remotePass" );
		String remotePasswordConfirm = sensorDevice.getString( "remotePassConfirm" );
		// Compared only when a password was submitted, so a null password is never checked against
		// its confirmation.
		if( remotePassword != null && !remotePassword.equals( remotePasswordConfirm ) )
		{
			session.createErrorMessage( ErrorCodeLogFileProtocol.PC_LOGFILE_REMOTE_PASSWORD_CONFIRM_NOMATCH, "Confirm Password must match Password exactly" );
		}
		
		String serviceType = sensorDevice.getString( "serviceType" );
		// For any service other than SCP or SFTP, the password is optional and only limited to 255
		// characters.
		if(!serviceType.equals("SCP") && !serviceType.equals("SFTP") )
		{
			ValidatorUtils.validateStringMaxLength( remotePassword, 255, ErrorCodeLogFileProtocol.PC_LOGFILE_REMOTE_PASSWORD_TOO_LONG, "Remote Password must not exceed 255 characters", session );
		}
		else
		{
			String sshKeyFile = sensorDevice.getString( "sshKeyFile" );
			// Blank here means null or only whitespace; if both the key file and the password are
			// blank, no way to log in is left, so that is an error.
			if ( (sshKeyFile == null || sshKeyFile.trim().equals(""))
                &&  (remotePassword == null || remotePassword.trim().equals("") )	)
			{
				session.createErrorMessage( ErrorCodeLogFileProtocol.PC_LOGFILE_NO_PASSWORD_OR_SSH, "For SCP and SFTP, either SSH Key File or Remote Password must not be null" );
			}
			
			if( sshKeyFile != null && !sshKeyFile.trim().equals("") )
			{
				ValidatorUtils.validateStringMaxLength( sshKeyFile, 255, ErrorCodeLogFileProtocol.PC_LOGFILE_SSH_KEY, "SSH Key File must not exceed 255 characters", session );
				// A maximum length of 0 rejects any password sent along with a key file, so giving
				// both fails with its own error code.
				ValidatorUtils.validateStringMaxLength( remotePassword, 0, ErrorCodeLogFileProtocol.PC_LOGFILE_BOTH_PASSWORD_AND_SSH, "For SCP and SFTP, if the SSH Key File is not null, the Remote Password is not needed", session );
			}
			else
			{
				ValidatorUtils.validateStringMaxLength( remotePassword, 255, ErrorCodeLogFileProtocol.PC_LOGFILE_REMOTE_PASSWORD_TOO_LONG, "Remote Password must not exceed 255 characters", session );
			}
			
		}

		if( serviceType.equals("SCP") )
		{
			String scpRemoteFile = sensorDevice.getString( "scpRemoteFile" );
			String s = scpRemoteFile;
			// Rejects a blank name and any name containing a slash, semicolon, ampersand or
			// asterisk: "messages.log" passes, while "logs/messages" and "*.log" fail.
			if( s == null 
					|| s.trim().length() == 0
					|| s.contains( "/")
					|| s.contains( ";" )
					|| s.contains( "&" )
					|| s.contains( "*" ) )
			{
				session.createErrorMessage( ErrorCodeLogFileProtocol.PC_LOGFILE_SCP_REMOTE_FILE, "SCP Remote File must be valid filename" );
			}
			
			ValidatorUtils.validateStringMaxLength( scpRemoteFile, 255, ErrorCodeLogFileProtocol.PC_LOGFILE_SCP_REMOTE_FILE_TOO_LONG, "SCP Remote File must not exceed 255 characters", session );
			// Set to empty here and then turned into "false" by the default step further down, so
			// with SCP the stored value always ends up "false".
			sensorDevice.getValues().put( "ignoringDuplicates", "" ); // don't want to store anything for ignoring duplicates in the case of SCP
		}
		// Each of the three pattern checks reports separately, so an empty pattern can also raise
		// the regular-expression error if validateRegularExpression rejects it.
		if( serviceType.equals("FTP") || serviceType.equals("SFTP") )
		{
			String ftpFilePattern = sensorDevice.getString( "ftpFilePattern" );
			ValidatorUtils.validateStringNotEmpty( ftpFilePattern, ErrorCodeLogFileProtocol.PC_LOGFILE_FTP_FILE_PATTERN, "FTP File Pattern must not be empty", session );
			ValidatorUtils.validateStringMaxLength( ftpFilePattern, 255, ErrorCodeLogFileProtocol.PC_LOGFILE_FTP_FILE_PATTERN_TOO_LONG, "FTP File Pattern must not exceed 255 characters", session );
			boolean validRegex = ValidatorUtils.validateRegularExpression( ftpFilePattern );
			if( !validRegex )
			{
				session.createErrorMessage( ErrorCodeLogFileProtocol.PC_LOGFILE_FTP_FILE_PATTERN_REGEX, "FTP File Pattern must be a valid regular expression" );
			}
		}
		
		String remoteDir = sensorDevice.getString( "remoteDir" );
		// FTP allows an empty remote directory but not one made only of whitespace, and every
		// other service requires a value; the 255 limit applies to all of them.
		if( serviceType.equals("FTP") )
		{
			Matcher m = IS_ONLY_WHITESPACE.matcher( remoteDir );
			if( m.find() )
			{
				session.createErrorMessage( ErrorCodeLogFileProtocol.PC_LOGFILE_REMOTE_DIR_WHITESPACE, "Remote Directory for FTP must not contain only whitespace but may be empty" );
			}
		}
		else
		{
			ValidatorUtils.validateStringNotEmpty( remoteDir, ErrorCodeLogFileProtocol.PC_LOGFILE_REMOTE_DIR, "Remote Directory must not be empty", session );
		}
		ValidatorUtils.validateStringMaxLength( remoteDir, 255, ErrorCodeLogFileProtocol.PC_LOGFILE_REMOTE_DIR_TOO_LONG, "Remote Directory must not exceed 255 characters", session );

		String startTime = sensorDevice.getString( "startTime" );
		ValidatorUtils.validateStringMatches( startTime, START_TIME_PATTERN, ErrorCodeLogFileProtocol.PC_LOGFILE_START_TIME, "Start time must use HH:MM format", session );

		String recurrence = sensorDevice.getString( "recurrence" );
		Matcher m = RECURRENCE_PATTERN.matcher( recurrence );
	    // Reached only when the whole value fits the number-plus-unit form; for example "10M"
	    // gives 10 < 15 and is too short, "0H" is below 1 and is too short, and "2D" passes.
	    if( m.find() )
	    {
	    	boolean tooShort = false;
	        try
	        {
		        // The M unit needs at least 15, and H and D need at least 1; the too-short message
		        // is worded in minutes for every unit.
		        if( "M".equals(m.group(2)) )
		        {
		            if( Integer.parseInt(m.group(1)) < 15 )
		            {
		                tooShort = true;
		            }
		        }
		        else
		        {
		            // The pattern allows only digits, so parseInt can fail here only on overflow.
		            if(Integer.parseInt(m.group(1)) < 1)
		            {
		            	tooShort = true;
		            }

		        }
	        }
	        catch( NumberFormatException nfe )
	        {
	        	session.createErrorMessage( ErrorCodeLogFileProtocol.PC_LOGFILE_RECURRENCE_QUANTITY_TOO_LARGE, "Recurrence quantity cannot exceed 2147483647; reduce quantity and use a large-scale time unit" );
	        }
	        if( tooShort )
	        {
	            session.createErrorMessage( ErrorCodeLogFileProtocol.PC_LOGFILE_RECURRENCE_TOO_SHORT, "Recurrence cannot be less than 15 minutes" );
	        }
	    }
	    else
	    {
	    	session.createErrorMessage( ErrorCodeLogFileProtocol.PC_LOGFILE_RECURRENCE, "Recurrence must be a positive integer, followed by one of M H D" );
	    }
	    
		String runOnSave = sensorDevice.getString( "runOnSave" );
		// A missing or blank runOnSave is stored as "false" so later reads see an explicit value.
		if ( runOnSave == null || "".equals(runOnSave.trim()))
		{
			sensorDevice.setValue( "runOnSave", "false" );
		}
		else
		{
			String helper = sensorDevice.getString( "runOnSaveHelper" );
			// Parses the helper and stores the opposite: "true" becomes "false", while "false",
			// null or any other text becomes "true", so the value alternates on each submission
			// where runOnSave is set.
			sensorDevice.setValue( "runOnSaveHelper", ""+!Boolean.parseBoolean( helper ) );
		}
		
		// Also catches the empty value written for SCP above.
		String ignoringDuplicates = sensorDevice.getString( "ignoringDuplicates" );
		if ( ignoringDuplicates == null || ignoringDuplicates.equals("") )
		{
			sensorDevice.setValue( "ignoringDuplicates", Boolean.FALSE.toString() );
		}
		
		String changeLocalDir = sensorDevice.getString( "changeLocalDir" );
		if ( changeLocalDir == null || changeLocalDir.equals("") )
		{
			sensorDevice.setValue( "changeLocalDir", Boolean.FALSE.toString() );
		}
		
		String epsThrottle = sensorDevice.getString( "epsThrottle" );
		// Accepts only values from 100 to 10000, inclusive; the default of 100 sits exactly at the
		// lower bound.
		ValidatorUtils.validateInteger( epsThrottle, 100, 10000, ErrorCodeLogFileProtocol.PC_LOGFILE_EPS_THROTTLE, "EPS Throttle must be an integer, minimum 100, maximum 10000", session );
		
		String recursive = sensorDevice.getString( "recursive" );
		if( recursive == null || "".equals(recursive.trim()))
		{
			sensorDevice.setValue( "recursive", "false" );
		}
	}
	
	// Sets all the fields to blank
	private void blankFields( SensorDeviceForm sensorDevice )
	{
		// Covers only the fields in the shared list, so protocolOverride is blanked only when the
		// flag file existed when the class loaded.
		for( Param param : getParams() )
		{
			sensorDevice.getValues().put( param.paramName, "" );
		}
	}

	public void setDefaults( SensorDeviceForm sensorDevice ) throws Exception
	{ 
		// Blanking first means no value from an earlier configuration survives; every field not
		// set below stays empty.
		blankFields( sensorDevice );
		sensorDevice.getValues().put( "localDir", "/store/tmp" );
		sensorDevice.getValues().put( "serviceType", "SFTP" );
		sensorDevice.getValues().put( "startTime", "00:00" );
		sensorDevice.getValues().put( "recurrence", "1H" );
		sensorDevice.getValues().put( "runOnSave", Boolean.TRUE.toString() );
		sensorDevice.getValues().put( "runOnSaveHelper", Boolean.TRUE.toString() );
		sensorDevice.getValues().put( "processor", "NONE" );
		sensorDevice.getValues().put( "changeLocalDir", Boolean.FALSE.toString() );
		sensorDevice.getValues().put( "ignoringDuplicates", Boolean.TRUE.toString() );
		sensorDevice.getValues().put( "epsThrottle", "100" );
		// Port 22 matches the SFTP default, and the script moves it to 21 if the user switches to
		// FTP.
		sensorDevice.getValues().put( "remotePort", "22" );
		sensorDevice.getValues().put( "eventGenerator", "LINEBYLINE" );

		// Written whether or not the protocolOverride field is in the list, and set to the id of
		// the protocol named LogFileProtocol, in the same form that getProtocolOptions uses for
		// option values.
		sensorDevice.getValues().put( "protocolOverride", "" + DeviceProtocol.getByName("LogFileProtocol").getId() );
		sensorDevice.getValues().put( "ftpTransferMode", FTPConfig.TransferMode.BINARY.name() );
		sensorDevice.getValues().put( "folderSeparator", "/" );
	}

	public List<Param> getParams()
	{
		// Returns a read-only view of the shared list, so callers cannot add or remove fields.
		return Collections.unmodifiableList( params );
	}

	/**
	 * Each attribute name matches the options name given to an OPTION field in the static block,
	 * so each drop-down finds its list on the request.
	 */
	public void populateCollections( HttpServletRequest request )
	{
		request.setAttribute( "serviceTypeOptions", getServiceTypeOptions() );
		request.setAttribute( "processorOptions", getProcessorOptions() );
		request.setAttribute( "eventGeneratorOptions", getEventGeneratorOptions() );
		request.setAttribute( "protocolOverrideOptions", getProtocolOptions() );
		request.setAttribute( "ftpTransferModeOptions", getFtpTransferModeOptions() );
	}
}
