/*
 * Describes the LEA protocol settings of a sensor device form, validates what is submitted and
 * normalises it. The static parameter list drives form rendering, and populateCollections puts the
 * auth type choices into the request under the key that the authType parameter names. setDefaults
 * seeds a new form. The generated JavaScript, started by getOnload, shows or hides rows as the
 * auth type and certificate checkbox change. validate reports every problem through the session
 * context and blanks the fields of whichever certificate mode was not chosen.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice;

import com.ixnotor.core.ui.util.ValidatorUtils;
import com.ixnotor.frameworks.session.ISessionContext;
import com.ixnotor.frameworks.util.NetworkUtils;
import com.ixnotor.sem.ui.semservices.SensorDeviceForm;
import com.ixnotor.sem.ui.semservices.sensorDevice.error.ErrorCodeLea;
import com.ixnotor.semsources.sources.LEA.ILeaConfigKeys;
import com.ixnotor.uiframeworks.uiitems.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class LeaConfigDelegate implements ILeaConfigKeys,IProtocolConfigDelegate
{

    /**
     * Form key of the certificate checkbox, shared by the parameter list, the generated JavaScript
     * and validate, so all three must use this one constant.
     */
    private static final String SPECIFY_CERT_FILENAME = "specifyCertFilename";
    
    /**
     * Constant names serve as both option value and label in populateCollections; validate
     * requires SIC fields for any value other than clear.
     */
    public static enum LeaAuthType
    {
        sslca,
        sslca_clear,
        clear
    }

    /**
     * Built once for the class and shared by every instance; getParams hands out this same list,
     * so a caller that changes it changes it for all forms.
     */
    private static ArrayList<Param> params = null;
    static
    {
        params = new ArrayList<Param>();

        params.add( new Param( Param.ParamType.HOST, "serverIp", "jsp.eventviewer.LeaConfig.serverIp" ) );
        params.add( new Param( Param.ParamType.TEXT, "serverPort", "jsp.eventviewer.LeaConfig.serverPort" ) );
        params.add( new Param( Param.ParamType.BOOLEAN, "useManagementServerIp", "jsp.eventviewer.LeaConfig.useManagementServerIp" ) );
        params.add( new Param( Param.ParamType.TEXT, "statsReportInterval", "jsp.eventviewer.LeaConfig.statsReportInterval" ) );
        // "authTypes" matches the request attribute set in populateCollections, so that method
        // must run before this option list is rendered.
        params.add( new Param( Param.ParamType.OPTION, "authType", "jsp.eventviewer.LeaConfig.authType", "authTypes", null, "onChangeAuthType(this)" ) );
        params.add( new Param( Param.ParamType.TEXT, "sicName", "jsp.eventviewer.LeaConfig.sicName" ) );        
        params.add( new Param( Param.ParamType.TEXT, "entitySicName", "jsp.eventviewer.LeaConfig.entitySicName" ) );
        params.add( new Param( Param.ParamType.BOOLEAN, SPECIFY_CERT_FILENAME, "jsp.eventviewer.LeaConfig.specifyCertFilename",
                "checkDepends(this)" ) );
        // The trailing argument names the checkbox, and the three fields below pass it negated
        // with "!", which mirrors validate: certificateFilename is required only when the box is
        // checked, the other three only when it is not.
        params.add( new Param( Param.ParamType.TEXT, "certificateFilename", "jsp.eventviewer.LeaConfig.certFilename", null,
                SPECIFY_CERT_FILENAME ) );
        params.add( new Param( Param.ParamType.TEXT, "certificateAuthorityIp", "jsp.eventviewer.LeaConfig.certificateAuthorityIp",null,
                "!" + SPECIFY_CERT_FILENAME ) );
        params.add( new Param( Param.ParamType.PASSWORD, "pullCertPassword", "jsp.eventviewer.LeaConfig.pullCertPassword", null,
                "!" + SPECIFY_CERT_FILENAME ) );
        params.add( new Param( Param.ParamType.TEXT, "opsecApplicationName", "jsp.eventviewer.LeaConfig.opsecApplicationName", null,
                "!" + SPECIFY_CERT_FILENAME ) );
    }

    /**
     * JSP onload attribute
     * 
     * @return call that checks the certificate checkbox when a filename is set
     */
    public String getOnload()
    {
        // return onload JavaScript for the page
        return "setSpecifyCert();";
    }

    /**
     * Builds two page functions. onChangeAuthType finds each row as the input's grandparent and
     * hides the SIC, checkbox and filename rows when authType is clear. It uses display "block" on
     * IE and "table-row" elsewhere.
     */
    public String getJavaScript()
    {
        // return JavaScript for the page
        StringBuffer outBuffer = new StringBuffer();
        outBuffer.append( "function onChangeAuthType()\n" );
        outBuffer.append( "{\n" );
        outBuffer.append( "\tvar showRow = document.getElementsByName( \"value(authType)\" )[0].value != \"clear\";\n" );
        outBuffer.append( "\tdocument.getElementsByName ( \"value(sicName)\" )[0].parentNode.parentNode.style.display = ( showRow ? ( domapi.isIE ? \"block\" : \"table-row\" ) : \"none\" );\n" );
        outBuffer.append( "\tdocument.getElementsByName ( \"value(entitySicName)\" )[0].parentNode.parentNode.style.display = ( showRow ? ( domapi.isIE ? \"block\" : \"table-row\" ) : \"none\" );\n" );
        outBuffer.append( "\tdocument.getElementsByName ( \"value(" + SPECIFY_CERT_FILENAME + ")\" )[0].parentNode.parentNode.style.display = ( showRow ? ( domapi.isIE ? \"block\" : \"table-row\" ) : \"none\" );\n" );
        outBuffer.append( "\tdocument.getElementsByName ( \"value(certificateFilename)\" )[0].parentNode.parentNode.style.display = ( showRow ? ( domapi.isIE ? \"block\" : \"table-row\" ) : \"none\" );\n" );
        // Hidden in clear mode, the checkbox is unchecked so checkDepends does not keep filename
        // mode active behind a hidden row.
        outBuffer.append( "\tif ( !showRow )\n" );
        outBuffer.append( "\t\tdocument.getElementsByName ( \"value(" + SPECIFY_CERT_FILENAME + ")\" )[0].checked = false;\n" );
        outBuffer.append( "\tcheckDepends();\n" );
        outBuffer.append( "}\n" );

        // Run from getOnload: a form reopened with a filename already stored comes back with the
        // box checked, so filename mode shows instead of the pull fields.
        outBuffer.append( "function setSpecifyCert()\n" );
        outBuffer.append( "{\n" );
        outBuffer.append( "  if ( document.getElementsByName ( \"value(certificateFilename)\" )[0].value != \"\" )\n" );
        outBuffer.append( "      document.getElementsByName ( \"value(" + SPECIFY_CERT_FILENAME + ")\" )[0].checked = true;\n" );
        outBuffer.append( "}" );

        return outBuffer.toString();
    }

    public List<Param> getParams()
    {
        return params;
    }

    public void populateCollections( HttpServletRequest request )
    {
        Collection<Option> options = new ArrayList<Option>();
        options.add( new Option( LeaAuthType.sslca.toString(), LeaAuthType.sslca.toString() ) );
        options.add( new Option( LeaAuthType.sslca_clear.toString(), LeaAuthType.sslca_clear.toString() ) );
        options.add( new Option( LeaAuthType.clear.toString(), LeaAuthType.clear.toString() ) );
        // Stored under "authTypes", the key the authType parameter looks up.
        request.setAttribute( "authTypes", options );
    }

    /**
     * Values are stored as strings. The interval of 600 clears validate's minimum of 5, and
     * useManagementServerIp is stored as "true".
     */
    public void setDefaults( SensorDeviceForm form ) throws Exception
    {
        form.getValues().put( "serverPort", "18184" );
        form.getValues().put( "authType", LeaAuthType.sslca.toString() );
        form.getValues().put( "statsReportInterval", "600" );
        form.getValues().put( "useManagementServerIp", Boolean.TRUE.toString() );
    }

    /**
     * Errors are added to the session context rather than thrown, so every field is checked and
     * all messages collect in one pass; the only writes to the form are normalisation and
     * clearing.
     */
    public void validate( SensorDeviceForm form ) throws Exception
    {

        ISessionContext session = form.getSessionContext();

    	// An unchecked checkbox arrives null or empty, so it is stored as "false" to give later
    	// code an explicit value.
    	String userMGMTServerIP = form.getString("useManagementServerIp");
        if (userMGMTServerIP == null || userMGMTServerIP.equals(""))
        	form.setValue("useManagementServerIp", Boolean.FALSE.toString());
        
        // After this step the checkbox value is never null or empty, so the filename test below
        // sees "false" for an unchecked box.
        String specifyCERTFileName = form.getString(SPECIFY_CERT_FILENAME);
        if (specifyCERTFileName == null || specifyCERTFileName.equals(""))
        	form.setValue(SPECIFY_CERT_FILENAME, Boolean.FALSE.toString());
        	
        String port = form.getString( "serverPort" );
        ValidatorUtils.validatePort( port, ErrorCodeLea.PC_LEA_PORT, "port must be valid", session );

        String statsInterval = form.getString( "statsReportInterval" );
        // Accepts integers from 5 up to Integer.MAX_VALUE; "4" adds an error, "600" passes.
        ValidatorUtils.validateInteger( statsInterval, 5, Integer.MAX_VALUE, ErrorCodeLea.PC_LEA_REPORT_INTERVAL, "report interval cannot be below 5 or exceed "
                + Integer.MAX_VALUE, session );

        String serverIP = form.getString( "serverIp" );
        // The IP format is checked only after the non-empty check passes, so an empty value gives
        // one error, not two.
        if ( ValidatorUtils.validateStringNotEmpty( serverIP, ErrorCodeLea.PC_LEA_IP, "server IP name must not be empty", session ) )
            if ( !ValidatorUtils.validateIP( serverIP ) )
                session.createErrorMessage( ErrorCodeLea.PC_LEA_IP, "Server IP must be a valid IP" );

        String authType = form.getString( "authType" );
        // In clear mode every SIC and certificate check is skipped and those fields are left as
        // submitted.
        if ( !authType.equals( LeaAuthType.clear.toString() ) )
        {
            // validate further parameters
            String sicName = form.getString( "sicName" );
            ValidatorUtils.validateStringNotEmpty( sicName, ErrorCodeLea.PC_LEA_SIC_NAME, "SIC name must not be empty", session );
            ValidatorUtils.validateStringMaxLength( sicName, 255, ErrorCodeLea.PC_LEA_SIC_NAME_TOO_LONG, "SIC name must not exceed 255 characters", session );

            String entitySicName = form.getString( "entitySicName" );
            ValidatorUtils.validateStringNotEmpty( entitySicName, ErrorCodeLea.PC_LEA_ENTITY_SIC_NAME, "entity SIC name must not be empty", session );
            ValidatorUtils.validateStringMaxLength( entitySicName, 255, ErrorCodeLea.PC_LEA_ENTITY_SIC_NAME_TOO_LONG, "entity SIC name must not exceed 255 characters", session );

            String specifyCert = form.getString( SPECIFY_CERT_FILENAME );
            // Pull mode, with the box unchecked: password, OPSEC name and certificate authority
            // address are checked, and the filename is blanked.
            if ( specifyCert == null || specifyCert.equals( "" ) || specifyCert.equals( Boolean.FALSE.toString() ) )
            {
                String pullCertPass = form.getString( "pullCertPassword" );
                // A minimum length of 1 makes an empty password an error; the next line caps it at
                // 255.
                ValidatorUtils.validatePasswordString( pullCertPass, 1, ErrorCodeLea.PC_LEA_PULL_PASSWORD, "password must not be empty", session );     
                ValidatorUtils.validateStringMaxLength( pullCertPass, 255, ErrorCodeLea.PC_LEA_PULL_PASSWORD_TOO_LONG, "password must not exceed 255 characters", session );

                String opsecAppName = form.getString( "opsecApplicationName" );
                ValidatorUtils.validateStringNotEmpty( opsecAppName, ErrorCodeLea.PC_LEA_OPSEC_APP_NAME, "OPSEC application name must not be empty", session );
                ValidatorUtils.validateStringMaxLength( opsecAppName, 255, ErrorCodeLea.PC_LEA_OPSEC_APP_NAME_TOO_LONG, "OPSEC application name must not exceed 255 characters", session );

                String certAuthIp = form.getString( "certificateAuthorityIp" );

                 // The user can enter FQDN or IP
                 if ( certAuthIp != null && !"".equals( certAuthIp ) )
                 {
                     NetworkUtils.ResultIPValidation resultCert = ValidatorUtils.validateIpOrHostname( certAuthIp, session);
                     if ( !resultCert.isValid() )
                         session.createErrorMessage( ErrorCodeLea.PC_LEA_CERT_AUTH_IP, "IP is not valid" );
                     else 
                         form.getValues().put( "certificateAuthorityIp", resultCert.getIpOrHostname() );
                 }
                 else if ( "".equals( certAuthIp ) && specifyCert.equals( "false" ) ) 
                 {
                     session.createErrorMessage( ErrorCodeLea.PC_LEA_CERT_AUTH_IP, "IP is not valid" );
                 }

                // Blanking the filename keeps a stored filename from also checking the box through
                // setSpecifyCert when the page reloads.
                form.getValues().put( "certificateFilename", "" );
            }
            else
            {
                // Any other checkbox value, such as "true", selects filename mode.
                String certFilename = form.getString( "certificateFilename" );
                ValidatorUtils.validateStringNotEmpty( certFilename, ErrorCodeLea.PC_LEA_CERT_FILENAME, "certificate filename must not be empty", session );
                ValidatorUtils.validateStringMaxLength( certFilename, 255, ErrorCodeLea.PC_LEA_CERT_FILENAME_TOO_LONG, "certificate filename must not exceed 255 characters", session );

                // Clearing the pull-mode fields keeps only the chosen certificate mode's data in
                // the form.
                form.getValues().put( "pullCertPassword", "" );
                form.getValues().put( "opsecApplicationName", "" );
                form.getValues().put( "certificateAuthorityIp", "" );
            }
        }

    }

}
