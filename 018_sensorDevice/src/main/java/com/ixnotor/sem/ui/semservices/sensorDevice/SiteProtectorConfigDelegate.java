/*
 * Supplies the configuration form for a JDBC log source that is polled from a database, with MSDE
 * and SensorData table settings as the defaults. A static list of Param entries describes the form
 * fields. populateCollections puts the database-type choices into the request under the key that
 * the first Param names, and setDefaults fills a new form. The generated JavaScript runs once on
 * load through getOnload and again whenever the type changes, toggling MSDE-only rows and default
 * ports. validate then checks the submitted values and keeps going after each failed check, so
 * several errors can be reported through the form's session context at once.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.semsources.sources.jdbc.IJdbcConfigKeys;
import com.ixnotor.semsources.sources.jdbc.SourceDatabaseType;
import com.ixnotor.uiframeworks.uiitems.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds no instance state; all shared data is static, so one field list serves every instance.
 */
public class SiteProtectorConfigDelegate implements IProtocolConfigDelegate, IJdbcConfigKeys
{
    /**
     * Built once by the static block below, and getParams hands out only an unmodifiable view of
     * it, so the order of the adds is the order callers receive.
     */
    private static ArrayList<Param> params = null;
    private static final String ALLOWABLE_CHARS = "\\p{Alnum}_\\$#\\.-"; // alphanumerics + $,#,_,-,.
    /**
     * Table and field names use the same anchored character class, so a value matches only if
     * every character is in ALLOWABLE_CHARS: SensorData1 passes, while "Sensor Data" fails on the
     * space.
     */
    private static final Pattern TABLE_NAME_PATTERN = Pattern.compile(String.format("^[%s]+$", ALLOWABLE_CHARS));
    private static final Pattern FIELD_NAME_PATTERN = Pattern.compile(String.format("^[%s]+$", ALLOWABLE_CHARS));
    /**
     * Accepts either a lone asterisk or one or more names joined by single commas with no spaces:
     * "*" and "a,b$c" match, while "a, b", "a,,b" and ",a" do not.
     */
    private static final Pattern SELECT_PATTERN = Pattern.compile(String.format("^(\\*|([%s]+(,[%s]+)*))$", ALLOWABLE_CHARS, ALLOWABLE_CHARS));
    /**
     * Allows letters, digits, underscore, hyphen and dot but not $ or #, so "CORP-01.local"
     * matches and "corp$" does not.
     */
    private static final Pattern DOMAIN_PATTERN = Pattern.compile("^[\\p{Alnum}_\\-\\.]+$", Pattern.CASE_INSENSITIVE);
    private static final Pattern INSTANCE_PATTERN = Pattern.compile("^[\\p{Alnum}_.$]+");
    private static final Pattern CLUSTER_PATTERN = Pattern.compile("^[\\p{Alnum}_]+");
    static
    {
        params = new ArrayList<Param>();
        // The fourth argument names the request attribute that populateCollections fills, and the
        // change handler calls onChangeDBType with false, so picking a new type also resets the
        // port.
        params.add(new Param(Param.ParamType.OPTION, "databaseType", "jsp.eventviewer.JdbcConfig.databaseType", "databaseTypeOptions", null, "onChangeDBType(false)" ));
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
        // usePreparedStatements is hidden, yet setDefaults sets it to true and validate forces it
        // to "false" when it arrives blank.
        params.add(new Param(Param.ParamType.HIDDEN, "usePreparedStatements", "jsp.eventviewer.JdbcConfig.usePreparedStatements" ));
        params.add(new Param(Param.ParamType.TEXT, "pollingInterval", "jsp.eventviewer.JdbcConfig.pollingInterval"));
        params.add(new Param(Param.ParamType.TEXT, "epsThrottle", "jsp.eventviewer.JdbcConfig.epsThrottle"));
        // clusterName's Param below passes namedPipe as its last argument, and validate checks the
        // cluster name only when named pipes are on for MSDE.
        params.add(new Param(Param.ParamType.BOOLEAN, "namedPipe", "jsp.eventviewer.JdbcConfig.namedPipe", "checkDepends(this)" ));
        params.add(new Param(Param.ParamType.BOOLEAN, "auditEvent", "jsp.eventviewer.JdbcConfig.auditEvent"));
        params.add(new Param(Param.ParamType.TEXT, "clusterName", "jsp.eventviewer.JdbcConfig.clusterName", null, "namedPipe" ));
        params.add(new Param(Param.ParamType.HIDDEN, "usingDbName", "jsp.eventviewer.JdbcConfig.usingDbName"));
        params.add(new Param(Param.ParamType.HIDDEN, "connectionUrlOverride", "jsp.eventviewer.JdbcConfig.connectionUrlOverride" ));
        params.add(new Param(Param.ParamType.BOOLEAN, "useNTLMv2", "jsp.eventviewer.JdbcConfig.useNTLMv2" ));
    }

    @Override
    public String getOnload()
    {
        // Runs the script from getJavaScript with isOnLoad true, so an existing device keeps its
        // saved port while the rows are still shown or hidden for the loaded type.
        return "onChangeDBType(true)";
    }

    @Override
    public String getJavaScript()
    {
        // Emits onChangeDBType, which writes a default port per type (MSDE 1433, Postgres 5432,
        // MySQL 3306, Oracle 1521) only when updatePort is set, that is on a user change or when
        // the page global isNew is true. It also reads domapi as a page global.
        StringBuffer outBuffer = new StringBuffer();
        outBuffer.append("function onChangeDBType(isOnLoad)\n");
        outBuffer.append("{\n");
        outBuffer.append("\tvar showRow = false;\n");
        outBuffer.append("\tvar updatePort = !isOnLoad || isNew;\n");
        outBuffer.append("\tif ( document.getElementsByName( \"value(databaseType)\" )[0].value == \"MSDE\" )\n");
        outBuffer.append("\t{\n");
        outBuffer.append("\t\tshowRow = true;\n");
        outBuffer.append("\t\tif ( updatePort)\n");
        outBuffer.append("\t\t\tdocument.getElementsByName ( \"value(databasePort)\" )[0].value = 1433;\n");
        outBuffer.append("\t}\n");
        outBuffer.append("\telse if ( document.getElementsByName( \"value(databaseType)\" )[0].value == \"Postgres\" && updatePort)\n");
        outBuffer.append("\t\tdocument.getElementsByName ( \"value(databasePort)\" )[0].value = 5432;\n");
        outBuffer.append("\telse if ( document.getElementsByName( \"value(databaseType)\" )[0].value == \"MySQL\" && updatePort )\n");
        outBuffer.append("\t\tdocument.getElementsByName ( \"value(databasePort)\" )[0].value = 3306;\n");
        outBuffer.append("\telse if ( document.getElementsByName( \"value(databaseType)\" )[0].value == \"Oracle\" && updatePort )\n");
        outBuffer.append("\t\tdocument.getElementsByName ( \"value(databasePort)\" )[0].value = 1521;\n");
        // Only MSDE sets showRow, so the domain, instance and named-pipe rows are hidden for every
        // other type; each row is reached as the grandparent of its input, and IE gets display
        // block instead of table-row.
        outBuffer.append("\tdocument.getElementsByName ( \"value(databaseDomain)\" )[0].parentNode.parentNode.style.display = ( showRow ? ( domapi.isIE ? \"block\" : \"table-row\" ) : \"none\" );\n");
        outBuffer.append("\tdocument.getElementsByName ( \"value(databaseInstance)\" )[0].parentNode.parentNode.style.display = ( showRow ? ( domapi.isIE ? \"block\" : \"table-row\" ) : \"none\" );\n");
        outBuffer.append("\tdocument.getElementsByName ( \"value(namedPipe)\" )[0].parentNode.parentNode.style.display = ( showRow ? ( domapi.isIE ? \"block\" : \"table-row\" ) : \"none\" );\n");
        outBuffer.append("}\n");
        return outBuffer.toString();
    }

    @Override
    public void validate(SensorDeviceForm sensorDevice) throws Exception 
    {
        // need a session context for error handling
        ISessionContext session = sensorDevice.getSessionContext();

        // Unchecked boxes arrive blank, and storing "false" here matters because the named-pipe
        // checks further down compare against Boolean.FALSE.toString() and would treat a blank
        // value as enabled.
        String namedPipe = sensorDevice.getString("namedPipe");
        if(namedPipe == null || namedPipe.equals(""))
        {
            sensorDevice.setValue("namedPipe", Boolean.FALSE.toString());
        }
        
        String auditEvent = sensorDevice.getString("auditEvent");
        if(auditEvent == null || auditEvent.equals(""))
        {
            sensorDevice.setValue("auditEvent", Boolean.FALSE.toString());
        }
        
        String usePreparedStatements = sensorDevice.getString("usePreparedStatements");
        if(usePreparedStatements == null || usePreparedStatements.equals(""))
        {
            sensorDevice.setValue("usePreparedStatements", Boolean.FALSE.toString());
        }

        // The length is checked whether or not the hostname is empty, but the format check below
        // runs only for a non-empty value.
        String databaseServerHostname = sensorDevice.getString("databaseServerHostname");
        ValidatorUtils.validateStringMaxLength(databaseServerHostname, 255,
            27720, "hostname name must not exceed 255 characters", session);
        // An error is added when the value looks like a dotted address ending in a digit but fails
        // validateIP, or when validateHostname rejects it.
        if (ValidatorUtils.validateStringNotEmpty(databaseServerHostname,
                27704, "identifier name must not be empty", session)
                && ((ValidatorUtils.isDottedWithDigitAtTheEnd(databaseServerHostname)
                        && (!ValidatorUtils.validateIP(databaseServerHostname))) //implies its not an IP but an invalid hostname
                    || !ValidatorUtils.validateHostname(databaseServerHostname)))//false means invalid, either way an error
        {
            session.createErrorMessage(27724, "JDBC hostname must be a valid IP or hostname", new String[] { databaseServerHostname });
        }
        
        String dbType = sensorDevice.getString("databaseType");
        ValidatorUtils.validateStringNotEmpty(dbType, 
            27700, "database type must be selected", session);
        
        String dbName = sensorDevice.getString("databaseName");
        if (ValidatorUtils.validateStringNotEmpty(dbName,
            27701, "database name must not be empty", session))
        {
            ValidatorUtils.validateStringMaxLength(dbName, 255,
                27710, "database name must not exceed 255 characters", session);
        }

        String deviceIdentifier = sensorDevice.getDeviceIdentifier();
        // Any usingDbName other than the exact string "false" (setDefaults stores "true") requires
        // DATABASE@HOSTNAME. RealSecureDB@dbhost splits into two parts, which are compared
        // case-insensitively with the database name and hostname. "a@b@c" yields three parts and
        // "db@" yields one, because split drops trailing empty strings, so both fail with 27723.
        if(!sensorDevice.getString("usingDbName").equals("false"))
        {
            if(deviceIdentifier != null)
            {
                String[] splitIdentifier = deviceIdentifier.split("@");
                if(splitIdentifier.length != 2)
                {
                    session.createErrorMessage(27723, "log source identifier must be in the format of DATABASE@HOSTNAME");
                }
                else
                {
                    if(!splitIdentifier[0].equalsIgnoreCase(dbName) 
                            || !splitIdentifier[1].equalsIgnoreCase(databaseServerHostname))
                    {
                        session.createErrorMessage(27723, "log source identifier must be in the format of DATABASE@HOSTNAME");
                    }
                }
            }
            else
            {
                session.createErrorMessage(27723, "log source identifier must be in the format of DATABASE@HOSTNAME");
            }
        }
        else
        {
            // In hostname mode a missing identifier is accepted, but a present one must equal the
            // hostname, ignoring case.
            if(deviceIdentifier != null && !deviceIdentifier.equalsIgnoreCase(databaseServerHostname))
            {
                session.createErrorMessage(27726, "log source identifier must match the IP or Hostname");
            }
        }
        
        // The && chain runs the pattern check only after the value has proved non-empty and within
        // 255 characters, so a single bad table name produces one error rather than three.
        String tableName = sensorDevice.getString("eventTable");
        if (ValidatorUtils.validateStringNotEmpty(tableName,
                27702, "table name must not be empty", session)
            && ValidatorUtils.validateStringMaxLength(tableName, 255,
                27711, "table name must not exceed 255 characters", session))
        {
            ValidatorUtils.validateStringMatches(tableName,
                TABLE_NAME_PATTERN, 27718, "table name can only contain alphanumerics"
                + " and the following characters: $,#,_,-,.", session);
        }

        // An empty select list never reaches SELECT_PATTERN; setDefaults stores "*", which is the
        // simplest accepted form.
        String selectList = sensorDevice.getString("eventQuery");
        if (ValidatorUtils.validateStringNotEmpty(selectList,
                27703, "select list field must not be empty", session)
            && ValidatorUtils.validateStringMaxLength(selectList, 255,
                27712, "select list field must not exceed 255 characters", session))
        {
            ValidatorUtils.validateStringMatches(selectList,
                SELECT_PATTERN, 27715, "select list must be a single asterisk '*', "
                + "or be a comma separated list of names containing "
                + "only alphanumerics and the following characters: $,#,_,-,.", session);
        }

        String compareField = sensorDevice.getString("compareField");
        if (ValidatorUtils.validateStringNotEmpty(compareField,
                27708, "compare field must have a value", session)
            && ValidatorUtils.validateStringMaxLength(compareField, 255,
                27714, "compare field must not exceed 255 characters", session))
        {
            ValidatorUtils.validateStringMatches(compareField,
                FIELD_NAME_PATTERN, 27713, "compare field can only contain alphanumerics"
                + " and the following characters: $,#,_,-,.", session);
        }

        String username = sensorDevice.getString("databaseUsername");
        if (ValidatorUtils.validateStringNotEmpty(username,
            27706, "username field must not be empty", session))
        {
            ValidatorUtils.validateStringMaxLength(username, 255,
                27721, "user name must not exceed 255 characters", session);
        }

        // Unlike the fields above, both password checks run independently, so an empty password is
        // also measured against the 255-character limit.
        String password = sensorDevice.getString("databasePassword");
        ValidatorUtils.validateStringNotEmpty(password,
            27707, "password field must not be empty", session);
        ValidatorUtils.validateStringMaxLength(password, 255,
            27717, "password must not exceed 255 characters", session);    

        String confirmPassword = sensorDevice.getString("databaseConfirmPassword");
        // The match is exact and case-sensitive, so "Secret" and "secret" produce error 27737.
        if ( !confirmPassword.equals(password))
        {
            session.createErrorMessage(27737, "Confirm Password must match Password exactly");
        }
        
        String domain = sensorDevice.getString("databaseDomain");
        // For MSDE the domain is optional but must match DOMAIN_PATTERN when given; for other
        // types a maximum length of 0 means any non-empty domain is reported with 27725.
        if (dbType.equals("MSDE"))
        {
            if (domain != null && domain.length() > 0)
            {
                ValidatorUtils.validateStringMatches(domain, DOMAIN_PATTERN, 
                    27722, "domain must contain valid characters", session);
            }
        }
        else
        {
            ValidatorUtils.validateStringMaxLength(domain, 0, 27725, "domain is only valid for MSDE", session);
        }

        // Follows the same scheme as the domain: optional for MSDE, while for other types any
        // non-empty instance fails the zero-length limit with 27729.
        String instance = sensorDevice.getString("databaseInstance");
        if (dbType.equals("MSDE"))
        {
            if (instance != null && instance.length() > 0)
            {
                ValidatorUtils.validateStringMatches(instance, INSTANCE_PATTERN, 
                    27727, "must be a valid instance name", session);
                ValidatorUtils.validateStringMaxLength(instance, 255,
                    27728, "instance name must not exceed 255 characters", session);
            }
        }
        else
        {
            ValidatorUtils.validateStringMaxLength(instance, 0, 27729, "instance is only valid for MSDE", session);
        }
        
        // For MSDE, a cluster name is checked only when named pipes are on and a name was entered;
        // for any other type, turning named pipes on is itself an error.
        String useNamedPipe = sensorDevice.getString("namedPipe");
        if (dbType.equals("MSDE"))
        {
            if (!useNamedPipe.equals(Boolean.FALSE.toString()))
            {
                String clusterName = sensorDevice.getString("clusterName");
                if (clusterName  != null && clusterName.length() > 0)
                {    
                    ValidatorUtils.validateStringMatches(clusterName, CLUSTER_PATTERN,
                        27731, "must be a valid cluster name", session);
                    ValidatorUtils.validateStringMaxLength(clusterName, 255,
                        27732, "cluster name must not exceed 255 characters", session);
                }
            }
        }
        else
        {
            if (!useNamedPipe.equals(Boolean.FALSE.toString()))
            {
                session.createErrorMessage(27730,
                    "named pipe communication is only available for MSDE");
            }
        }
        
        // validatePort is skipped only for MSDE with a non-empty instance; every other type, and
        // MSDE without an instance, must supply a valid port.
        if(dbType.equals("MSDE") && instance != null && instance.length() > 0)
        {
            //do nothing, port is disabled!
        }
        else
        {
            String port = sensorDevice.getString("databasePort");
            ValidatorUtils.validatePort(port, 27705, "port value is not valid", session);
        }

        String pollInterval = sensorDevice.getString("pollingInterval");
        // The messages state that both ranges are inclusive: polling runs from 10 to 60 and the
        // throttle from 100 to 20000, so the defaults of 10 and 20000 from setDefaults sit exactly
        // at the edges.
        ValidatorUtils.validateInteger(pollInterval, 10, 60, 27739, "Polling Interval must be between 10-60 inclusive", session);

        String epsThrottle = sensorDevice.getString("epsThrottle");
        ValidatorUtils.validateInteger(epsThrottle, 100, 20000, 27733, "EPS Throttle must be an integer, minimum 100, maximum 20000", session);

        // Normalized after all the checks; no earlier step reads useNTLMv2, so the position does
        // not change any result.
        String useNTLMv2 = sensorDevice.getString("useNTLMv2");
        if(useNTLMv2 == null || useNTLMv2.equals(""))
        {
            sensorDevice.setValue("useNTLMv2", Boolean.FALSE.toString());
        }
    }

    @Override
    public void setDefaults(SensorDeviceForm sensorDevice) throws Exception
    {
        // set default values for form
        sensorDevice.getValues().put("databaseType", SourceDatabaseType.MSDE.toString());
        // Writes straight into the values map, so these values meet validate's rules only when the
        // form is submitted. usingDbName true means the identifier must then read, for example,
        // RealSecureDB@host with the default database name.
        sensorDevice.getValues().put("databasePort", Integer.toString(SourceDatabaseType.MSDE.getDefaultPort()));
        sensorDevice.getValues().put("eventQuery", "*");
        sensorDevice.getValues().put("pollingInterval", "10");
        sensorDevice.getValues().put("usingDbName", Boolean.TRUE.toString());
        sensorDevice.getValues().put("namedPipe", "false");
        sensorDevice.getValues().put("auditEvent", "false");
        sensorDevice.getValues().put("epsThrottle", "20000");
        // usePreparedStatements and useNTLMv2 start as true here, while validate turns a blank
        // value for either into false.
        sensorDevice.getValues().put("usePreparedStatements", Boolean.TRUE.toString());
        sensorDevice.getValues().put("useNTLMv2", Boolean.TRUE.toString());
        sensorDevice.getValues().put("compareField", "SensorDataRowID");
        sensorDevice.getValues().put("databaseName", "RealSecureDB");
        sensorDevice.getValues().put("eventTable", "SensorData1");
    }

    @Override
    public List<Param> getParams()
    {
        // Callers get a read-only view of the shared static list, so an add or remove throws
        // UnsupportedOperationException instead of changing the fields for every form.
        return Collections.unmodifiableList(params);
    }

    @Override
    public void populateCollections(HttpServletRequest request)
    {
        // create database options Collection
        Collection<Option> list = new ArrayList<Option>();
        // Adds one Option per SourceDatabaseType, using the enum's toString as both value and
        // label; that same string is what validate compares with "MSDE", and it is stored under
        // the key the databaseType Param names.
        for (SourceDatabaseType dbType : SourceDatabaseType.values())
        {
            list.add(new Option(dbType.toString(), dbType.toString()));
        }

        // save Collection in request
        request.setAttribute("databaseTypeOptions", list);
    }
}
