/*
 * Turns a map of source parameters into OPSEC LEA settings and writes them out as a text file of
 * key = value lines, each preceded by a comment line. loadFromParameters must run first. It fills
 * the fields and chooses an authenticated setup (auth port set, clear port 0, certificate path and
 * SIC names) when the auth type contains "ssl", or a clear setup (clear port set, auth port 0)
 * otherwise. writeToFile then checks the fields through verifyParameters and prints them. The
 * getters return the same fields.
 */
package com.ixnotor.semsources.sources.LEA;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Builds and writes the OPSEC LEA configuration file.
 */
public class OPSECConfigFile implements ILeaConfigKeys
{

    /**
     * Stays null in clear mode, so writeToFile then prints the quoted text "null" for it.
     */
    private String strSSLCAFile = null;
    
    private String strServerIP = null;
    
    private String strAuthType = null;
    
    /**
     * The defaults for both ports are overwritten by loadFromParameters, which sets one of the two
     * ports to 0.
     */
    private int nAuthPort = 18184;
    
    private int nClearPort = 18184;
    
    private String strSICName = null;
    
    private String strEntitySICName = null;
    
    /**
     * Read from the "port" key, not SERVER_PORT, and written as the syslog destination port on
     * 127.0.0.1.
     */
    private int nQRadarDestPort = 18184;
 
    /**
     * In seconds, as written in the file's stat_interval comment; 600 is also the default when the
     * key is absent.
     */
    private int nStatInterval = 600;
    
    /**
     * Although this starts as true, loadFromParameters sets it to false when the key is missing.
     * Only the exact text "true" turns it on.
     */
    private boolean bUseManagementServerIP = true;
    
    public OPSECConfigFile()
    {
    }
    
    /**
     * @param _mapParams the source parameters
     */
    public void loadFromParameters(Map<String, String> _mapParams)
    {
    	// Set the IP.
    	strServerIP = _mapParams.get(SERVER_IP);

    	// Set the QRadar destination port.
    	nQRadarDestPort = _mapParams.containsKey("port") ? 
    		    Integer.parseInt(_mapParams.get("port")): 
    		    18184;

    	// Set the auth type
    	strAuthType = _mapParams.containsKey(AUTH_TYPE) ?
    			_mapParams.get(AUTH_TYPE) : "clear";
    	
    	// Set the stat interval
    	nStatInterval = _mapParams.containsKey(STATS_REPORT_INTERVAL) ?
        		Integer.parseInt(_mapParams.get(STATS_REPORT_INTERVAL)) :
    			600;
    	
    	// Whether to use the mgmt-server IP instead of the individual firewall IP
    	bUseManagementServerIP = _mapParams.containsKey(USE_MGMT_SERVER_IP) ?
        		_mapParams.get(USE_MGMT_SERVER_IP).equals("true") :
    			false;
    	
    	
    	// SSL
        if (strAuthType.contains("ssl"))
        {
        	// The auth port.
        	nAuthPort = _mapParams.containsKey(SERVER_PORT) ? 
            		       Integer.parseInt(_mapParams.get(SERVER_PORT)): 
            		       18184;
        	
        	// No clear port when authenticating.
        	nClearPort = 0;
        	
        	// Get the SSL CA cert file.
        	strSSLCAFile = _mapParams.containsKey(CERTIFICATE_FILENAME) ?
        			           _mapParams.get(CERTIFICATE_FILENAME) :
        			           "";
        	
        	// Update the filename to the full path.
        	if (strSSLCAFile != null && strSSLCAFile.isEmpty() == false)
        	{
        		// The directory prefix is added only once. For example, "fw.p12" becomes
        		// "/opt/qradar/conf/trusted_certificates/lea/fw.p12", while a value that already
        		// starts with that directory is kept as it is.
        		if (strSSLCAFile.startsWith("/opt/qradar/conf/trusted_certificates/lea/")   == false)
        		{
        			strSSLCAFile = "/opt/qradar/conf/trusted_certificates/lea/" + strSSLCAFile;
        		}
        	}
        	
        	// Set the SIC name.
        	strSICName = _mapParams.containsKey(SIC_NAME) ?
       			_mapParams.get(SIC_NAME) : "";        	
        	
        	// Set the Entity SIC name.
        	strEntitySICName = _mapParams.containsKey(ENTITY_SIC_NAME) ?
          			           _mapParams.get(ENTITY_SIC_NAME) : "";        	
        }
        
        // Clear
        else
        {
        	// The clear port.
        	nClearPort = _mapParams.containsKey(SERVER_PORT) ? 
        		       Integer.parseInt(_mapParams.get(SERVER_PORT)): 
        		       18184;
        	// No auth port for clear connections.
        	nAuthPort = 0;
        	// The "ssl" test is case-sensitive, and any auth type without that substring is
        	// rewritten here to "clear".
        	strAuthType = "clear";
        }

    }
    
    /**
     * Called only from writeToFile, before any file is opened. It throws on the first failed
     * check.
     */
    private void verifyParameters() throws LEAConfigurationException
    {
        // Only the length is tested. An empty string or "1.2." is rejected, but any text of five
        // or more characters passes.
        if (strServerIP == null || strServerIP.length() < 5)
        {
            throw new LEAConfigurationException("OPSEC LEA server IP missing or invalid.");
        }
        
        // Verify SSL parameters.
        if (nAuthPort != 0)
        {
            // SIC Name.
        	if (strSICName == null)
            {
                // These SSL checks run only when nAuthPort is nonzero, so a clear load, which sets
                // it to 0, skips all of them.
                throw new LEAConfigurationException("OPSEC LEA server SIC name missing or invalid.");
            }
        	
        	// Entity SIC Name.
        	if (strEntitySICName == null)
            {
                throw new LEAConfigurationException("OPSEC LEA server Entity SIC name missing or invalid.");
            }
        	
            // SSLCA File.
        	if (strSSLCAFile == null || strSSLCAFile.length() < 2)
        	{
        		// An empty certificate name, left as "" when CERTIFICATE_FILENAME is missing,
        		// fails here because of the length limit.
        		throw new LEAConfigurationException("OPSEC LEA server SSLCA file (the .p12 file) missing or invalid.");
        	}
        }
    }
    
    /**
     * @param _strFilename the file to write
     * @throws IOException 
     */
    public void writeToFile(String _strFilename) throws LEAConfigurationException, IOException
    {
        
        // Because validation comes first, a failed check throws before any existing file is
        // truncated.
        verifyParameters();
        
        File file = new File("", _strFilename);
        // FileWriter creates or truncates the file and may throw IOException. PrintWriter does not
        // throw on later write errors; it records them instead.
        PrintWriter out = new PrintWriter(new FileWriter(file));
        
        // Write out the header
        out.println("# This file was generated by the QRadar OPSEC LEA source.");
        out.println("# If you are reading this, it is already too late to change these parameters...");
        out.println("");
        
        // The SSL CA file.
        out.println("# The file containing the certificate obtained with opsec_pull_cert.");
        // The certificate path and both SIC names are written inside double quotes, while the IP,
        // ports and auth type are written bare.
        out.println("opsec_sslca_file = \"" + strSSLCAFile + "\"");
        out.println("");
        
        out.println("# The IP of the machine hosting the logs.");
        out.println("opsec_ip = " + strServerIP);
        out.println("");
        
        out.println("# The (authenticated) port that the machine is listening on for opsec connections.");
        // With the fields set by loadFromParameters, one of these two port lines is 0, which marks
        // the mode that is not in use.
        out.println("opsec_auth_port = " + nAuthPort);
        out.println("");

        out.println("# The (clear) port that the machine is listening on for opsec connections.");
        out.println("opsec_port = " + nClearPort);
        out.println("");
        
        out.println("# Opsec authentication type.");
        // After loading, this holds either "clear" or the given string containing "ssl".
        out.println("auth_type = " + strAuthType);
        out.println("");
        
        out.println("# The distinguished name of the opsec application.");
        out.println("opsec_sic_name = \"" + strSICName + "\"");
        out.println("");

        out.println("# The distinguished name of the opsec server.");
        out.println("opsec_entity_sic_name = \"" + strEntitySICName + "\"");
        out.println("");
        
        out.println("# The destination IP of the server accepting the syslogs created.");
        // The syslog target is always the local host; only its port comes from the parameters.
        out.println("syslog_ip = 127.0.0.1");
        out.println("");
        
        out.println("# The syslog port of the server accepting the syslogs created.");
        out.println("syslog_port = " + nQRadarDestPort);
        out.println("");
        
        out.println("# The interval (in seconds) that the event rate is reported. This is reported");
        out.println("# as status to the syslog on localhost local0.info.");
        out.println("stat_interval = " + nStatInterval);
        out.println("");  
        
        out.println("# If the logs are coming from a management server, use its IP in the syslog header.");
        out.println("# (instead of the individual firewall IP).");
        // Written as the literal true or false.
        out.println("use_mgmt_server_ip = " + (bUseManagementServerIP ? "true" : "false"));
        out.println("");  
        
        // Closing flushes the buffered output; without this call the file could be left empty or
        // partial.
        out.close();
    }

    /**
     * @return the bUseManagementServerIP
     */
    public boolean getUseManagementServerIP()
    {
        return bUseManagementServerIP;
    }
    
    /**
     * @return the nAuthPort
     */
    public int getAuthPort()
    {
        return nAuthPort;
    }
    
    /**
     * @return the nClearPort
     */
    public int getClearPort()
    {
        return nClearPort;
    }
    
    /**
     * @return the clear port, or the auth port if there is no clear port
     */
    public int getPort()
    {
    	// After an ssl load with serverPort 18190, the clear port is 0, so 18190 is returned.
    	// After a clear load, the clear port itself is returned.
    	return nClearPort == 0 ? nAuthPort : nClearPort;
    }
    
    /**
     * @return the nQRadarDestPort
     */
    public int getQRadarDestPort()
    {
        return nQRadarDestPort;
    }
    
    /**
     * @return the nStatInterval
     */
    public int getStatInterval()
    {
        return nStatInterval;
    }
    
    /**
     * @return the strAuthType
     */
    public String getAuthType()
    {
        return strAuthType;
    }
    
    /**
     * @return the strEntitySICName
     */
    public String getEntitySICName()
    {
        return strEntitySICName;
    }
    
    /**
     * @return the strServerIP
     */
    public String getServerIP()
    {
        return strServerIP;
    }
    
    /**
     * @return the strSICName
     */
    public String getSICName()
    {
        return strSICName;
    }
    
    /**
     * @return the strSSLCAFile
     */
    public String getSSLCAFile()
    {
        return strSSLCAFile;
    }

}
