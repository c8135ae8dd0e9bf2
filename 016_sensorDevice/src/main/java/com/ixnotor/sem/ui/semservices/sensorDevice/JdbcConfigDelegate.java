/*
 * Drives the JDBC protocol section of a sensor device form. A static list of Param entries
 * describes the fields, and getJavaScript emits a browser function, onChangeDBType, that shows or
 * hides rows and fills in the default port for the selected database type. setDefaults seeds a new
 * form, and populateCollections puts the database type choices on the request under the name the
 * first Param refers to. validate checks the submitted values and reports each failure as an error
 * message on the session instead of stopping at the first one. The field list and the compiled
 * patterns are static, built once in the class initializer and shared by every instance.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.semsources.sources.jdbc.IJdbcConfigKeys;
import com.ixnotor.semsources.sources.jdbc.SourceDatabaseType;
import com.ixnotor.uiframeworks.uiitems.Option;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class JdbcConfigDelegate implements IProtocolConfigDelegate, IJdbcConfigKeys {
	/**
	 * Built once in the static initializer and shared by all instances; callers only see it
	 * through the read-only view from getParams, and its order is the order in which the entries
	 * are added.
	 */
	private static ArrayList<Param> params = null;
    private static final ILogger logger = FrameworksContext.getInstance().getLogger( JdbcConfigDelegate.class );

    /**
     * Body of a regex character class: letters and digits, underscore, dollar, hash, dot and
     * hyphen. The hyphen is last so it is taken literally and not as a range. The table, field and
     * select patterns share it.
     */
    private static final String ALLOWABLE_CHARS = "\\p{Alnum}_\\$#\\.-";
    private static final Pattern TABLE_NAME_PATTERN;
    private static final Pattern FIELD_NAME_PATTERN;
    private static final Pattern SELECT_PATTERN;
    private static final Pattern DOMAIN_PATTERN;
    private static final Pattern INSTANCE_PATTERN;
    private static final Pattern CLUSTER_PATTERN;
    private static final Pattern POLL_INTERVAL_PATTERN;
    private static final String START_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Capture groups used by validate: 2 is the four-digit year, 3 the month, 4 the day, 5 the
     * hour (each one or two digits) and 6 the two-digit minute. The ^…$ anchors make the whole
     * value match, not a substring.
     */
    private static final String START_TIME_REGEX = "^((\\d{4})-(\\d{1,2})-(\\d{1,2}) (\\d{1,2}):(\\d{2}))$";
    private static final Pattern START_TIME_PATTERN;

    private static final String START_TIME_FORMAT_MSG = "Start Date and Time must be formatted as " + START_TIME_FORMAT;
    private static final String POLLING_INTERVAL_FORMAT_MSG = "Polling Interval must be a positive integer in seconds, or can be followed by M for Minutes or H for Hours (eg: 60, 90M, 12H)";

    static {
        //static class initializer
        params = new ArrayList<Param>();
        // The fourth argument names the request attribute that populateCollections fills with the
        // choices. The change handler calls the generated function with false, so choosing a type
        // always rewrites the port.
        params.add(new Param(Param.ParamType.OPTION, "databaseType", "jsp.eventviewer.JdbcConfig.databaseType", "databaseTypeOptions", null, "onChangeDBType(false)"));
        params.add(new Param(Param.ParamType.TEXT, "databaseName", "jsp.eventviewer.JdbcConfig.databaseName"));
        params.add(new Param(Param.ParamType.HOST, "databaseServerHostname", "jsp.eventviewer.JdbcConfig.databaseServerHostname"));
        params.add(new Param(Param.ParamType.TEXT, "databasePort", "jsp.eventviewer.JdbcConfig.databasePort"));
        params.add(new Param(Param.ParamType.TEXT, "databaseUsername", "jsp.eventviewer.JdbcConfig.databaseUsername"));
        params.add(new Param(Param.ParamType.PASSWORD, "databasePassword", "jsp.eventviewer.JdbcConfig.databasePassword"));
        params.add(new Param(Param.ParamType.PASSWORD, "databaseConfirmPassword", "jsp.eventviewer.JdbcConfig.databaseConfirmPassword"));
        params.add(new Param(Param.ParamType.TEXT, "databaseDomain", "jsp.eventviewer.JdbcConfig.databaseDomain"));
        params.add(new Param(Param.ParamType.TEXT, "databaseInstance", "jsp.eventviewer.JdbcConfig.databaseInstance"));
        params.add(new Param(Param.ParamType.TEXT, "eventTable", "jsp.eventviewer.JdbcConfig.eventTable"));
        params.add(new Param(Param.ParamType.TEXT, "eventQuery", "jsp.eventviewer.JdbcConfig.eventQuery"));
        params.add(new Param(Param.ParamType.TEXT, "compareField", "jsp.eventviewer.JdbcConfig.compareField"));
        params.add(new Param(Param.ParamType.BOOLEAN, "usePreparedStatements", "jsp.eventviewer.JdbcConfig.usePreparedStatements"));
        params.add(new Param(Param.ParamType.TEXT, "startTime", "jsp.eventviewer.JdbcConfig.startTime"));
        params.add(new Param(Param.ParamType.TEXT, "pollingInterval", "jsp.eventviewer.JdbcConfig.pollingInterval"));
        params.add(new Param(Param.ParamType.TEXT, "epsThrottle", "jsp.eventviewer.JdbcConfig.epsThrottle"));
        // Its handler calls checkDepends on change, and the clusterName entry below names
        // "namedPipe" as the field it depends on.
        params.add(new Param(Param.ParamType.BOOLEAN, "namedPipe", "jsp.eventviewer.JdbcConfig.namedPipe", "checkDepends(this)"));
        params.add(new Param(Param.ParamType.TEXT, "clusterName", "jsp.eventviewer.JdbcConfig.clusterName", null, "namedPipe"));
        // Hidden flag read by validate to choose how the Log Source Identifier is checked;
        // setDefaults sets it to "true".
        params.add(new Param(Param.ParamType.HIDDEN, "usingDbName", "jsp.eventviewer.JdbcConfig.usingDbName"));
        params.add(new Param(Param.ParamType.HIDDEN, "connectionUrlOverride", "jsp.eventviewer.JdbcConfig.connectionUrlOverride"));
        params.add(new Param(Param.ParamType.BOOLEAN, "useNTLMv2", "jsp.eventviewer.JdbcConfig.useNTLMv2"));

        TABLE_NAME_PATTERN = Pattern.compile(String.format("^[%s]+$", ALLOWABLE_CHARS));
        FIELD_NAME_PATTERN = Pattern.compile(String.format("^[%s]+$", ALLOWABLE_CHARS));
        // Accepts either a lone "*" or names joined by commas with nothing between them. For
        // example "id,msg" matches, but "id, msg" fails because a space is not an allowed
        // character.
        SELECT_PATTERN = Pattern.compile(String.format("^(\\*|([%s]+(,[%s]+)*))$", ALLOWABLE_CHARS, ALLOWABLE_CHARS));
        DOMAIN_PATTERN = Pattern.compile("^[\\p{Alnum}_\\-\\.]+$", Pattern.CASE_INSENSITIVE);
        INSTANCE_PATTERN = Pattern.compile("^[\\p{Alnum}_.$]+");
        CLUSTER_PATTERN = Pattern.compile("^[\\p{Alnum}_]+");
        // Digits with an optional upper-case M or H suffix. "90M" gives group 1 "90" and group 2
        // "M", "60" leaves group 2 null, and "90m" does not match.
        POLL_INTERVAL_PATTERN = Pattern.compile("^(\\d+)(M|H)?$");
        START_TIME_PATTERN = Pattern.compile(START_TIME_REGEX);
    }

    /**
     * Passing true marks the call as a page load, so the generated function overwrites the port
     * only when the page's isNew flag is set. This keeps a saved port when an existing device is
     * edited.
     */
    public String getOnload() {
        return "onChangeDBType(true)";
    }

    /**
     * Emits one if block per SourceDatabaseType, in enum order, comparing the selected value with
     * the type's name(). The matching block sets showRow for MSDE or showDbInstance for Informix,
     * and writes that type's default port when updatePort is true.
     */
    public String getJavaScript() {
    		StringBuffer outBuffer = new StringBuffer();

    		outBuffer.append("function onChangeDBType(isOnLoad)\n");
    		outBuffer.append("{\n");
    		outBuffer.append("\tvar showRow = false;\n");
    		outBuffer.append("\tvar showDbInstance = false;\n");
    		// True for a user-driven change. On page load it is true only for a new form.
    		outBuffer.append("\tvar updatePort = !isOnLoad || isNew;\n");
    		Iterator<SourceDatabaseType> dbTypes = Arrays.asList( SourceDatabaseType.values() ).iterator();
	    	while( dbTypes.hasNext() )
	    	{
	    		SourceDatabaseType dbType = dbTypes.next();

			outBuffer.append("\tif ( document.getElementsByName( \"value(databaseType)\" )[0].value == \"" + dbType.name() + "\" )\n");
			outBuffer.append("\t{\n");
			// for now, here is a good place to differentiate between methods of authentication
			if( SourceDatabaseType.MSDE.equals( dbType ) )
			{
				outBuffer.append("\t\tshowRow = true;\n");
			}
			if ( SourceDatabaseType.Informix.equals( dbType ) )
			{
				outBuffer.append("\t\tshowDbInstance = true;\n");
			}
			outBuffer.append("\t\tif ( updatePort)\n");
			outBuffer.append("\t\t\tdocument.getElementsByName ( \"value(databasePort)\" )[0].value = "+dbType.getDefaultPort()+";\n");
			outBuffer.append("\t}\n");
	    		// Joins the blocks into an if / else if chain; no "else" follows the last type, so
	    		// the chain closes cleanly.
	    		if (dbTypes.hasNext()) {
	    			outBuffer.append("   else");
	    		}
	    	}

    		// parentNode.parentNode is the table row holding the input. It is shown as "block"
    		// when domapi.isIE is set and as "table-row" otherwise. Domain, named pipe and NTLMv2
    		// rows appear only for MSDE, and the instance row for MSDE or Informix, which matches
    		// the rules validate enforces.
    		outBuffer.append("\tdocument.getElementsByName ( \"value(databaseDomain)\" )[0].parentNode.parentNode.style.display = ( showRow ? ( domapi.isIE ? \"block\" : \"table-row\" ) : \"none\" );\n");
		outBuffer.append("\tdocument.getElementsByName ( \"value(databaseInstance)\" )[0].parentNode.parentNode.style.display = ( showRow || showDbInstance ? ( domapi.isIE ? \"block\" : \"table-row\" ) : \"none\" );\n");
		outBuffer.append("\tdocument.getElementsByName ( \"value(namedPipe)\" )[0].parentNode.parentNode.style.display = ( showRow ? ( domapi.isIE ? \"block\" : \"table-row\" ) : \"none\" );\n");
		outBuffer.append("\tdocument.getElementsByName ( \"value(useNTLMv2)\" )[0].parentNode.parentNode.style.display = ( showRow ? ( domapi.isIE ? \"block\" : \"table-row\" ) : \"none\" );\n");
		outBuffer.append("}\n");

    		return outBuffer.toString();
    }

    /**
     * Each check adds an error to the session through ValidatorUtils or createErrorMessage and
     * then carries on, so one submission reports every problem found. The boolean results of the
     * ValidatorUtils calls are used as gates: a check chained with && or nested in an if runs only
     * after the earlier one returned true.
     */
    public void validate( SensorDeviceForm sensorDevice ) throws Exception
    {
        ISessionContext session = sensorDevice.getSessionContext();

        // first, set defaults for checkboxes that aren't part of the submission
        String namedPipe = sensorDevice.getString( "namedPipe" );
        // An unchecked checkbox is not part of the submission. Storing "false" here gives the
        // later equals calls on namedPipe a value to compare against.
        if( namedPipe == null || namedPipe.equals( "" ) )
        {
            sensorDevice.setValue( "namedPipe", Boolean.FALSE.toString() );
        }
        String usePreparedStatements = sensorDevice.getString( "usePreparedStatements" );
        if( usePreparedStatements == null || usePreparedStatements.equals( "" ) )
        {
            sensorDevice.setValue( "usePreparedStatements", Boolean.FALSE.toString() );
        }
        String useNTLMv2 = sensorDevice.getString( "useNTLMv2" );
        if( useNTLMv2 == null || useNTLMv2.equals( "" ) )
        {
            sensorDevice.setValue( "useNTLMv2", Boolean.FALSE.toString() );
        }

        // validate fields
        // databaseServerHostname
        String databaseServerHostname = sensorDevice.getString( "databaseServerHostname" );
        // The length check runs whether or not the value is empty, so an over-long value can still
        // go on to the format check below.
        ValidatorUtils.validateStringMaxLength( databaseServerHostname,
                                    255,
                                    27720,
                                    "IP or Hostname must not exceed 255 characters",
                                    session );
        // The format check runs only for a non-empty value. It reports an error if the value
        // passes isDottedWithDigitAtTheEnd but fails validateIP, or if it fails validateHostname
        // in any case.
        if (ValidatorUtils.validateStringNotEmpty( databaseServerHostname,
                                    27704,
                                    "IP or Hostname must not be empty",
                                    session )) {
        	    // must be valid hostname or IPv4 address
            if ((ValidatorUtils.isDottedWithDigitAtTheEnd(databaseServerHostname) && !ValidatorUtils.validateIP(databaseServerHostname)) || !ValidatorUtils.validateHostname(databaseServerHostname)) {
	            	session.createErrorMessage(
	            			27724,
	            			"IP or Hostname must be a valid IPv4 or hostname",
	                    new String[] { databaseServerHostname } );
            }
        }
        
        // database type
        String dbType = sensorDevice.getString( "databaseType" );
        // The result is not used as a gate; the type checks further down compare dbType directly.
        ValidatorUtils.validateStringNotEmpty( dbType,
                                    27700,
                                    "Database Type must be selected",
                                    session );

        // databaseName
        String dbName = sensorDevice.getString( "databaseName" );
        if( ValidatorUtils.validateStringNotEmpty( dbName,
                                    27701,
                                    "Database Name must not be empty",
                                    session ) )
        {
            ValidatorUtils.validateStringMaxLength( dbName,
                                    255,
                                    27710,
                                    "Database Name must not exceed 255 characters",
                                    session );
        }

        // tableName
        String tableName = sensorDevice.getString( "eventTable" );
        // The pattern is applied only to a value that is non-empty and at most 255 characters, so
        // each table name gets at most one of these three errors.
        if( ValidatorUtils.validateStringNotEmpty( tableName,
                                    27702,
                                    "Table Name must not be empty",
                                    session )
            &&
            ValidatorUtils.validateStringMaxLength( tableName,
                                    255,
                                    27711,
                                    "Table Name must not exceed 255 characters",
                                    session ) )
        {
            ValidatorUtils.validateStringMatches( tableName,
                                    TABLE_NAME_PATTERN,
                                    27718,
                                    "Table Name can only contain alphanumerics and the following characters: $,#,_,-,.",
                                    session );
        }

        // Validation for logSourceIdentifier
        // When the database name is used, the identifier must be DATABASE@HOSTNAME or
        // TABLENAME|DATABASE@HOSTNAME and agree with the fields entered above, so that a
        // broken identifier fails here rather than when the log source is used.
        // Otherwise the identifier must match the IP or Hostname.

        // logSourceIdentifier
        String deviceIdentifier = sensorDevice.getDeviceIdentifier();
        // When the database name is not in use, the identifier must equal the hostname, ignoring
        // case. A null identifier passes this branch but is an error in the other branch.
        if ( sensorDevice.getString("usingDbName").equals("false"))
        {
            if (deviceIdentifier != null && !deviceIdentifier.equalsIgnoreCase(databaseServerHostname))
            {
                session.createErrorMessage(
                        27726,
                        "Log Source Identifier must match the IP or Hostname");
            }
        }
        else
        {
            if (deviceIdentifier != null)
            {
                // split drops trailing empty strings. For example "events@" gives one element and
                // fails the length check, and "a@b@c" gives three and fails as well.
                String[] splitIdentifier = deviceIdentifier.split("@");

                // if the length isn't 2, the format is wrong
                if (splitIdentifier.length != 2)
                {
                    session.createErrorMessage(
                            27723,
                            "Log Source Identifier must be in the format of DATABASE@HOSTNAME");
                }
                else
                {
                    // split takes a regex, and a bare | would be an alternation of empty patterns,
                    // so it is escaped. For example "logs|events@dbhost" gives "logs" and "events"
                    // here and "dbhost" above.
                    String[] tableIdentifier = splitIdentifier[0].split("\\|");

                    // If the length of the DATABASE section is 2, check the new format
                    if (tableIdentifier.length == 2)
                    {
                        // The non-short-circuit | evaluates all three comparisons, and any
                        // mismatch gives one error. These comparisons are case-sensitive, unlike
                        // the hostname-only check.
                        if (!tableIdentifier[0].equals(tableName) | !tableIdentifier[1].equals(dbName) | !splitIdentifier[1].equals(databaseServerHostname))
                        {
                            session.createErrorMessage(
                                    27741,
                                    "Log Source Identifier must be of the format TABLENAME|DATABASE@HOSTNAME, where the " +
                                            "TABLENAME must be a string that matches the table entered into the Table Name field, " +
                                            "DATABASE must be a string that matches the text that was entered into the Database Name" +
                                            " field and must not contain the @ character, and HOSTNAME must be a " +
                                            "string that matches the text that was entered into the IP or Hostname" +
                                            " field and must not contain the @ character if Table Name is specified");
                        }
                    }
                    else
                    {
                        // check the old format
                        if (!splitIdentifier[0].equals(dbName) | !splitIdentifier[1].equals(databaseServerHostname))
                        {
                            session.createErrorMessage(
                                    27723,
                                    "Log Source Identifier must be in the format of DATABASE@HOSTNAME");
                        }
                    }
                }
            }
            else
            {
                session.createErrorMessage(
                        27723,
                        "Log Source Identifier must be in the format of DATABASE@HOSTNAME");
            }
        }

        // select list
        String selectList = sensorDevice.getString( "eventQuery" );
        // Same gating as the table name: the pattern runs only on a non-empty value of at most 255
        // characters.
        if( ValidatorUtils.validateStringNotEmpty( selectList,
                                    27703,
                                    "Select List field must not be empty",
                                    session )
            &&
            ValidatorUtils.validateStringMaxLength( selectList,
                                    255,
                                    27712,
                                    "Select List field must not exceed 255 characters",
                                    session ) )
        {
            ValidatorUtils.validateStringMatches( selectList,
                                    SELECT_PATTERN,
                                    27715,
                                    "Select List must be a single asterisk '*', or be a comma separated list of names " +
                                        "containing only alphanumerics and the following characters: $,#,_,-,.",
                                    session );
        }

        // compare field
        String compareField = sensorDevice.getString( "compareField" );
        // The membership check inside runs only when all three checks on the compare field passed.
        if( ValidatorUtils.validateStringNotEmpty( compareField,
                                    27708,
                                    "Compare Field must have a value",
                                    session )
            &&
            ValidatorUtils.validateStringMaxLength( compareField,
                                    255,
                                    27714,
                                    "Compare Field must not exceed 255 characters",
                                    session )
            &&
            ValidatorUtils.validateStringMatches( compareField,
                                    FIELD_NAME_PATTERN,
                                    27713,
                                    "Compare Field can only contain alphanumerics and the following characters: $,#,_,-,.",
                                    session ) )
        {
            // check to see if it's in the list of fields, OR if it's a * query
            if( !Arrays.asList( selectList.split( "," ) ).contains( compareField ) &&
                !selectList.equals( "*" ) )
            {
                session.createErrorMessage( 27740, "Compare Field Not Present in Select List" );
            }
        }

        // username
        String username = sensorDevice.getString( "databaseUsername" );
        if( ValidatorUtils.validateStringNotEmpty( username,
                                    27706,
                                    "Username field must not be empty",
                                    session ) )
        {
            ValidatorUtils.validateStringMaxLength( username,
                                    255,
                                    27721,
                                    "Username must not exceed 255 characters",
                                    session );
        }

        // password
        String password = sensorDevice.getString( "databasePassword" );
        // Unlike the username, the empty and length checks both run regardless of each other.
        ValidatorUtils.validateStringNotEmpty( password,
                                    27707,
                                    "Password field must not be empty",
                                    session );
        ValidatorUtils.validateStringMaxLength( password,
                                    255,
                                    27717,
                                    "Password must not exceed 255 characters",
                                    session );

        // confirm password
        String confirmPassword = sensorDevice.getString( "databaseConfirmPassword" );
        // The confirmation must be identical to the password, including case.
        if (!confirmPassword.equals(password)) {
            session.createErrorMessage(27737, "Confirm Password must match Password exactly");
        }

        // authentication domain
        String domain = sensorDevice.getString( "databaseDomain" );
        // For MSDE the domain is optional but must match DOMAIN_PATTERN when given. For other
        // types a maximum length of 0 makes any non-empty domain an error.
        if( dbType.equals( "MSDE" ) )
        {
            if( domain != null && domain.length() > 0 )
            {
                ValidatorUtils.validateStringMatches( domain,
                                    DOMAIN_PATTERN,
                                    27722,
                                    "Authentication Domain must contain valid characters",
                                    session );
            }
        }
        else
        {
            ValidatorUtils.validateStringMaxLength( domain,
                                                    0,
                                                    27725,
                                                    "Authentication Domain is only valid for the MSDE Database Type, please change Database Type to MSDE and remove this value before saving if not using MSDE",
                                                    session);
        }

        // database instance if using MSDE or Informix
        String instance = sensorDevice.getString( "databaseInstance" );
        // Same rule shape as the domain: non-empty values are rejected for other types, and for
        // MSDE or Informix the name is optional but is pattern- and length-checked when given.
        if( !dbType.equals( "MSDE" ) && !dbType.equals( "Informix" ) )
        {
            ValidatorUtils.validateStringMaxLength( instance,
                                                    0,
                                                    27729,
                                                    "Database Instance is only valid for MSDE and Informix, please change Database Type to MSDE or Informix and remove this value before saving if not using one of these Database Types",
                                                    session);
        }
        else
        {
            if( instance != null && instance.length() > 0 )
            {
                ValidatorUtils.validateStringMatches( instance,
                                                INSTANCE_PATTERN,
                                                27727,
                                                "Database Instance name must be valid",
                                                session );
                ValidatorUtils.validateStringMaxLength( instance,
                                                255,
                                                27728,
                                                "Database Instance name must not exceed 255 characters",
                                                session );
            }
        }

        // Cluster Name and Named Pipe checkbox are only valid for MSDE
        String useNamedPipe = sensorDevice.getString( "namedPipe" );
        // Any namedPipe value other than "false" counts as enabled. The cluster name is checked
        // only in that case and only when non-empty; for non-MSDE types enabling the pipe is
        // itself an error.
        if( dbType.equals( "MSDE" ) )
        {
            if( !useNamedPipe.equals( Boolean.FALSE.toString() ) )
            {
                String clusterName = sensorDevice.getString( "clusterName" );
                if( clusterName != null && clusterName.length() > 0 )
                {
                    ValidatorUtils.validateStringMatches( clusterName,
                                                CLUSTER_PATTERN,
                                                27731,
                                                "Cluster Name must be valid",
                                                session );
                    ValidatorUtils.validateStringMaxLength( clusterName,
                                                255,
                                                27732,
                                                "Cluster Name must not exceed 255 characters",
                                                session );
                }
            }
        }
        else
        {
            if( !useNamedPipe.equals( Boolean.FALSE.toString() ) )
            {
                session.createErrorMessage( 27730, "Named Pipe Communication is only available for MSDE" );
            }
        }

        // port is needed unless MSDE is used with an instance name
        String port = sensorDevice.getString( "databasePort" );
        // The port is skipped only for MSDE with a non-empty instance. For example MSDE with
        // instance "inst1" needs no port, while MSDE with no instance, or Informix with an
        // instance, still has its port checked.
        if( !dbType.equals( "MSDE" ) ||
            instance == null ||
            instance.length() <= 0 )
        {
            ValidatorUtils.validatePort( port,
                                         27705,
                                         "Port value is not valid",
                                         session );
        }

        // start time format
        String startTime = sensorDevice.getString( "startTime" );
        // The start time is optional; a null or blank value skips every start time check.
        if( startTime != null && !startTime.trim().equals( "" ) )
        {
            Matcher m = START_TIME_PATTERN.matcher( startTime );
            // Because the regex is anchored at both ends, find succeeds only when the whole value
            // has the expected shape. The range checks then limit the month to 1–12, the day to
            // 1–31, the hour to 0–23 and the minute to 0–59.
            if( m.find() )
            {
                // check the numbers; the year is handled by parsing the value with SimpleDateFormat
                ValidatorUtils.validateInteger( m.group( 3 ),
                                                1,
                                                12,
                                                27738,
                                                START_TIME_FORMAT_MSG,
                                                session );
                ValidatorUtils.validateInteger( m.group( 4 ),
                                                1,
                                                31,
                                                27738,
                                                START_TIME_FORMAT_MSG,
                                                session );
                ValidatorUtils.validateInteger( m.group( 5 ),
                                                0,
                                                23,
                                                27738,
                                                START_TIME_FORMAT_MSG,
                                                session );
                ValidatorUtils.validateInteger( m.group( 6 ),
                                                0,
                                                59,
                                                27738,
                                                START_TIME_FORMAT_MSG,
                                                session );

                // Check to be sure that the date is actually valid.
                // This will catch things like 2/29 in Feb of a non-leap year
                try
                {
                    SimpleDateFormat sdfStartTime = new SimpleDateFormat( START_TIME_FORMAT );
                    // Non-lenient parsing throws instead of rolling over. A day 31 in a thirty-day
                    // month, which passes the 1–31 range check, is reported here and not turned
                    // into the first of the next month.
                    sdfStartTime.setLenient( false );
                    Date startDateTime = null;

                    startDateTime = sdfStartTime.parse( startTime );

                    if( startDateTime == null )
                    {
                        session.createErrorMessage( 27738, START_TIME_FORMAT_MSG );
                    }
                }
                catch( ParseException pe )
                {
                    session.createErrorMessage( 27738, START_TIME_FORMAT_MSG );
                }
            }
            else
            {
                session.createErrorMessage( 27738, START_TIME_FORMAT_MSG );
            }
        }

        // poll interval format
        String pollInterval = sensorDevice.getString( "pollingInterval" );
        // Unlike the start time, the polling interval is required, so a null or blank value is an
        // error.
        if( pollInterval != null && !pollInterval.trim().equals( "" ) )
        {
            Matcher m = POLL_INTERVAL_PATTERN.matcher( pollInterval );
            if( m.find() )
            {
                String poll = m.group( 1 );
                // The limits all equal one week: 10080 minutes is 7×24×60, 168 hours is 7×24, and
                // 604800 seconds is 7×24×3600. A null group 2 means no suffix, so the value is in
                // seconds.
                if( m.groupCount() == 2 && m.group( 2 ) != null )
                {
                    if( m.group( 2 ).equals( "M" ) )
                    {
                        // check that poll is in range
                        ValidatorUtils.validateInteger( poll,
                                                        1,
                                                        10080,
                                                        27735,
                                                        "Polling Interval in minutes must be an integer, minimum 1, maximum 10080",
                                                        session );
                    }
                    else if( m.group( 2 ).equals( "H" ) )
                    {
                        // check that poll is in range
                        ValidatorUtils.validateInteger( poll,
                                                        1,
                                                        168,
                                                        27736,
                                                        "Polling Interval in hours must be an integer, minimum 1, maximum 168",
                                                        session );
                    }
                    else
                    {
                        session.createErrorMessage( 27709, POLLING_INTERVAL_FORMAT_MSG );
                    }
                }
                else
                {
                    // seconds
                    ValidatorUtils.validateInteger( poll,
                                                    10,
                                                    604800,
                                                    27734,
                                                    "Polling Interval in seconds must be an integer, minimum 10, maximum 604800",
                                                    session );
                }
            }
            else
            {
                session.createErrorMessage( 27709, POLLING_INTERVAL_FORMAT_MSG );
            }
        }
        else
        {
            session.createErrorMessage( 27709, POLLING_INTERVAL_FORMAT_MSG );
        }

        // EPS Throttle
        String epsThrottle = sensorDevice.getString( "epsThrottle" );
        // The default of 20000 from setDefaults is the top of the allowed range.
        ValidatorUtils.validateInteger( epsThrottle,
                                        100,
                                        20000,
                                        27733,
                                        "EPS Throttle must be an integer, minimum 100, maximum 20000",
                                        session );
    }

    /**
     * Writes straight into the form's value map. The polling interval "10" has no suffix, so it is
     * read as seconds and sits at the allowed minimum, and the port comes from the same MSDE type
     * chosen as the default database.
     */
    public void setDefaults( SensorDeviceForm sensorDevice ) throws Exception
    {
    		// Default database type = MSDE
    		sensorDevice.getValues().put( "databaseType", SourceDatabaseType.MSDE.toString() );
        // Default database port = MSDE default port
        sensorDevice.getValues().put( "databasePort", Integer.toString( SourceDatabaseType.MSDE.getDefaultPort() ) );
        // Default select list = *
        sensorDevice.getValues().put( "eventQuery", "*" );
        // Default Polling Interval = 10
        sensorDevice.getValues().put( "pollingInterval", "10" );
        // Default Use Database Name check box = checked
        sensorDevice.getValues().put( "usingDbName", Boolean.TRUE.toString() );
        // Default Named Pipe to FALSE unless the form evaluates TRUE
        sensorDevice.getValues().put( "namedPipe", "false" );
        // Default eps throttle
        sensorDevice.getValues().put( "epsThrottle", "20000" );
        // use a prepared statement
        sensorDevice.getValues().put( "usePreparedStatements", Boolean.TRUE.toString() );
        // Default NTLMv2 to True
        sensorDevice.getValues().put( "useNTLMv2", Boolean.TRUE.toString() );
    }

    /**
     * The view blocks adding or removing entries, but the Param objects inside are the shared
     * static instances.
     */
    public List<Param> getParams()
    {
        return Collections.unmodifiableList( params );
    }

	/**
	 * Both the value and the label of each option are the type's toString(), in enum order. MySQL
	 * is offered only when the jars directory holds a file the driver filter accepts; listFiles
	 * returns null if the directory is missing or cannot be read, so MySQL is then left out and
	 * the omission is logged.
	 */
	public void populateCollections(HttpServletRequest request) {
		Collection< Option > list = new ArrayList< Option >();
		for( SourceDatabaseType dbType : SourceDatabaseType.values() )
		{
			// if this is MySQL, ensure that it's been installed
			// although this is not ideal from a separation of concerns point of view,
			// it's much easier doing it here than in FundamentalInputModules.jsp
			if( dbType.equals( SourceDatabaseType.MySQL ) )
			{
				File optQRadarJarsDir = new File("/opt/qradar/jars");
				FilenameFilter driverFilter = new MySQLDriverFilter();
				File[] mySqlDriverFiles = optQRadarJarsDir.listFiles( driverFilter );
				if( mySqlDriverFiles != null && mySqlDriverFiles.length > 0 )
				{
					list.add( new Option( dbType.toString(), dbType.toString() ) );
				}
				else
				{
					logger.info( "No MySQL JDBC driver present. Not including MySQL in Database Type list." );
				}
			}
			else
			{
				list.add( new Option( dbType.toString(), dbType.toString() ) );
			}
		}
		// Stored under the same name that the databaseType Param names as its option source.
		request.setAttribute( "databaseTypeOptions", list );
	}

	/**
	 * Accepts a file name only when it starts with "mysql-connector-java" and ends with ".jar".
	 * Because the flag starts as true, a null name is accepted.
	 */
	private class MySQLDriverFilter implements FilenameFilter
	{
		public MySQLDriverFilter()
		{
			// no functionality here
		}
		
		@Override
		public boolean accept( File directory, String filename ) {
			boolean validMySQLDriver = true;
			if( filename != null )
			{
				// The &= steps require both tests to hold. For example
				// "mysql-connector-java-x.jar" is accepted, and "mysql-connector-java.zip" is
				// rejected by the suffix test.
				validMySQLDriver &= filename.startsWith( "mysql-connector-java" );
				validMySQLDriver &= filename.endsWith( ".jar" );
			}
			
			return validMySQLDriver;
		}
		
	}
}
