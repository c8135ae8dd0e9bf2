package com.ixnotor.semsources.sources.temsoap;

import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.IStatusEntry;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.temsoap.gen.webreports.RelevanceBindingStub;
import com.ixnotor.semsources.sources.temsoap.gen.webreports.WebReportsService;
import com.ixnotor.semsources.sources.temsoap.gen.webreports.WebReportsServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Properties;

import org.apache.axis.AxisFault;

/**
 * Polls a SOAP relevance endpoint for new actions and changed user login times, and posts each as
 * a LEEF event. The last action id and each user's login time are saved in a properties file, so a
 * restarted provider picks up where it stopped.
 */
public class TEMSOAPProvider 
	extends SourceProvider 
{
	// Constants
	private static final String DISPLAY_TEXT = "Tivoli Endpoint Manager SOAP Provider";

 	// Default poll interval.
 	private int WAIT_TIME = 30000;  // milliseconds
	
	// Query variables
 	private String QUERY = "(id of it, time issued of it, name of issuer of it |\"n/a\", ((ip addresses of it as string) of elements of it) of targeted computer sets of it, (category of source fixlet of it) | \"Misc TEM Event\", (name of it) |\"n/a\") of bes actions whose (id of it >";
 	private String LOGIN_QUERY = "(name of it, last login times of it) of bes users";
 	protected Properties sessionProps;
 	private static final String DEFAULT_PROPERTIES_LOCATION = "/store/ec/temsoap/";
 	protected String propFilename;
 	protected File propFile;
 	protected File propDir;

 	// Data variables	
    private HashMap<String,String> compareHash = new HashMap<String,String>();

    // Update variables calculated at preExecuteConfigure()
	// Port to run SOAP commands on
	private int soapPort = 0;
	private String soapIp = "";
	// Override URL to use whatever the user has entered
	private String urlOverride = "";
	// TEM Username
	private String username = "";
	// TEM Password
	private String password = "";
	// Whether the user wants to use https for the connection
	private boolean useHttps = false;
	// Status entries used to save state across reconstructions
	private StatusType lastStatusType;
	private String lastStatus;
	// Used to keep track of time query last attempted
	private long time = 0;
	// Used to keep track of whether last query was successful or failed
	private boolean queryFailure = false;
	
	// Event sending variables
	private InetAddress provAddr;

	// SOAP Connection Related
	private RelevanceBindingStub stub = null;

	/**
	 * getDisplayText
	 * 
	 * @return The text to show in the configuration screen.
	 */
	 public String 
	 getDisplayText() 
	 {
	  return DISPLAY_TEXT;
	 }
	 
	 /**
	  * preExecuteConfigure
	  *
	  * Catch configuration data
	  * loaded in by integration layer
	  */
 	 protected void
 	 preExecuteConfigure()
 		 throws Exception
 	 {
 		 // Get SOAP port from GUI
 		 String strSoapPort = getParameter( ITEMSOAPConfigKeys.SOAP_PORT );
 		 // A missing or non-numeric port throws here and ends configuration, because unlike the
 		 // wait time it has no default.
 		 soapPort = Integer.parseInt( strSoapPort );
 		 
 		 // Get SOAP IP from Interface Configuration
 		 soapIp = getParameter( "address" );
 		
 		 // Get USE_HTTPS parameter
 		 try{
	 		 // parseBoolean gives false for null or for any text other than "true" in any case, so
	 		 // a missing value means plain http.
	 		 useHttps = Boolean.parseBoolean( getParameter( ITEMSOAPConfigKeys.USE_HTTPS ) );
 		 }catch( Exception e ){
 			 getLogger().error( "Unable to parse USE_HTTPS boolean value: " + e );
 			 throw e;
 		 }
  		 
 		 // Get credentials
 		 username = getParameter( ITEMSOAPConfigKeys.USERNAME );
 		 password = getParameter( ITEMSOAPConfigKeys.PASSWORD );
 		
 		// Get URL Override
 		 urlOverride = getParameter( ITEMSOAPConfigKeys.URL_OVERRIDE );
 		 
 		 // Get Wait Time
 		 try{
 			 // A missing or non-numeric wait time falls back to 30000 ms instead of failing
 			 // configuration.
 			 String strWaitTime = getParameter( ITEMSOAPConfigKeys.WAIT_TIME );
 			 WAIT_TIME = Integer.parseInt( strWaitTime );
 		 }catch( Exception e ){
 			 // Set default wait time if none specified.
 			 if( getLogger().isDebugEnabled() ){
 				 getLogger().debug( "Unable to parse " + ITEMSOAPConfigKeys.WAIT_TIME + " parameter, defaulting to 30000ms" );
 			 }
 			 WAIT_TIME = 30000; // 30 seconds
 		 }
 		 
  		// Get stub object with config params
 		 stub = getStub( soapIp, soapPort );
 		 // getStub returns null when the URL is malformed or Axis cannot build the stub.
 		 if( stub == null ){
 			 updateStatus( StatusType.ERROR, "Unable to connnect to specified SOAP URL." );
 			 throw new Exception( "Unable to connect to specified SOAP URL" );
 		 }else{
 			 updateStatus( StatusType.INFO, "Connection to SOAP interface established." );
 		 }
 		
 	 	// Build information necessary for sending the result.
 		try{
 			provAddr = java.net.InetAddress.getLocalHost( );
 			// An address that cannot be resolved ends configuration with an error status.
 			provAddr = java.net.InetAddress.getByName(soapIp);
 		}catch( UnknownHostException uhe ){
 			updateStatus( StatusType.ERROR, "Unable to construct InetAddress for provider.");
 			throw uhe;
 		}

 		// Build and save previous session data
 		sessionProps = new Properties();
 		// There is one file per sensor protocol config id, so id 42 gives /store/ec/temsoap/42.
 		// Several configured sources therefore keep separate state.
 		propFilename = new Long(this.getSensorProtocolConfigId()).toString();
 		propDir = new File(DEFAULT_PROPERTIES_LOCATION);
 		propFile = new File(DEFAULT_PROPERTIES_LOCATION+propFilename);

 		// If the directory does not exist, create it
 		if (!propDir.exists()){
 			if(!propDir.mkdirs()){
 				// MKDIRS returned false, but directory may have been created anyhow.
 				// Check to see if it exists (someone else created it). 
 				if(!propDir.exists()){
 					// It doesn't exist.
 					updateStatus( StatusType.ERROR, "Unable to create directory structure for compare fields.");
 					throw new Exception("unable to create directory and/or its parents: "+propDir.getAbsolutePath());
 				}
 			}
 		}
 		
		// If the properties file does not exist, create it
 		if(!propFile.createNewFile()){
 			// File already exists, load in its values.
 			getLogger().info("temsoap session properties file already exists, loading its values");
 			// A newly created empty file means there is no saved state. The first poll then asks
 			// for every action above id 0 and treats every user as a new login.
 			readCompareFromProperties();
 		}
		
 	 }
 	 
 	 
 	// Helper function to prevent boilerplate backup functions.
 	private void 
 	updateStatus( StatusType type, String status )
 	{
 		// The status is kept in fields so execute can restore it if the status list is emptied.
 		// The list is reset first, so only one entry ever shows.
 		lastStatusType = type;
 		lastStatus = status;
 		
 		// Reset status values each time.
		getSystemStatus().reset();
        getSystemStatus().addStatus( lastStatusType, lastStatus );
 	}
 	 
	 /**
	  * Execute
	  * 
	  * Main execution loop. Runs the action and login queries
	  * once the poll interval has passed.
	  */
	 protected void 
	 	execute() 
	 		throws Exception
	 {
		 	// Re-add the last status if the status list holds no entries.
		 	boolean repersist = true;
            // repersist stays true when the list is empty or holds only nulls. In that case this
            // call only restores the status and skips polling.
            for (IStatusEntry entry : getSystemStatus().getEntries())
            {
            	if( entry != null ){
            		repersist = false;
            		break;
            	}
            }
            if( repersist ){
            	updateStatus( lastStatusType, lastStatus );
            	return;
            }
	 
 		// Keep current time, will be used for when to next trigger event alert
 		long newTime = System.currentTimeMillis();
 		// Run the following code only if WAIT_TIME ms have passed
 		// since last time this code was run OR it is set to a larger
 		// iteration time due to a connection failure
 		
 		int iterationWaitTime;
 		
 		// After a failed cycle the next poll waits 600000 ms (10 minutes). One cycle where both
 		// queries succeed goes back to WAIT_TIME.
 		if( queryFailure ){
 			// 10 minute iteration time.
 			iterationWaitTime = 600000;
 		}else{
 			iterationWaitTime = WAIT_TIME;
 		}
 		
 		// time starts at 0, so the first call polls at once. Returning after the sleep hands
 		// control back to the caller's loop.
 		if( (newTime - time) < iterationWaitTime  ){
 			// Short sleep to avoid maxing out the CPU. Sleep for 1 seconds.
 			try{
 				Thread.sleep(1000);
 			}catch( Exception ignore ){
 				// Suppress
 			}
 			
 			return;
 		}
		
 		// Start Constructing Query
 		String newQuery = QUERY;

 		// This is cleared before both queries, so a failure in either one marks the whole cycle as
 		// failed.
 		queryFailure = false;
 		 		
 		// Send Action Query
 		// ---------------------------------------------------------------------
 		if(compareHash.get("ActionCompare") != null){
 			// QUERY ends with "id of it >", and this closes it with the last stored action id.
 			// With id 120 stored, only actions above 120 come back; with none stored, 0 fetches
 			// all.
 			newQuery = QUERY + compareHash.get("ActionCompare") + ")";
 		}else{
 			newQuery = QUERY + 0 + ")";
 		}
  		
 		if( getLogger().isDebugEnabled() ){
 			getLogger().debug( "Sending relevance query '" + newQuery + "' with user '" + username + "'" );
 		}
 		
 		// Execute Action Query
 		String[] results = null;
 		try{
 			// results stays null on failure, so action processing is skipped.
 			results = stub.getRelevanceResult( newQuery, username, password );
 		}catch(Exception e){
 			getLogger().warn( "Unexpected response from executing query '" + newQuery + "'" );
 			if( getLogger().isDebugEnabled() ){
 				getLogger().debug( "Error executing query: " + e.getLocalizedMessage() );
 			}
 			updateStatus( 
					StatusType.WARN, 
					"Unable to retreive results from Action Query. Configuration info might be incorrect, or webserver could be down." );
 			// Some sort of connection issue occurred with the query. 
 			// Suppress the 'Queries executed successfully' status.
 			queryFailure = true;
        }

 		if( results != null ){
 			processActionResults( results );
 		}
		// ---------------------------------------------------------------------
 		
 		// Send Login Query
 		// ---------------------------------------------------------------------
 		if( getLogger().isDebugEnabled() ){
 			getLogger().debug( "Sending relevance query '" + LOGIN_QUERY + "' with user '" + username + "'" );
 		}
 		
 		// Execute Login Query
 		try{
 			results = null;
 			results = stub.getRelevanceResult( LOGIN_QUERY, username, password );
 		}catch(Exception e){
 			getLogger().warn( "Unexpected response from executing query '" + LOGIN_QUERY + "'" );
 			if( getLogger().isDebugEnabled() ){
 				getLogger().debug( "Error executing query: " + e.getLocalizedMessage() );
 			}
 			updateStatus( 
					StatusType.WARN, 
					"Unable to retreive results from Login Query. Configuration info might be incorrect, or webserver could be down." );
 			// Some sort of connection issue occurred with the query. 
 			// Suppress the 'Queries executed successfully' status.
 			queryFailure = true;
        }
 		
 		if( results != null ){
 			processLoginResults( results );
 		}
		// ---------------------------------------------------------------------
 		
 		// Both queries executed successfully
 		if( queryFailure == false ){
	 		updateStatus( 
					StatusType.INFO, 
					"Queries executed successfully." );
 		}

		// Save current time for next method iteration
		time = System.currentTimeMillis();
	 }

	 /**
	  * Posts one LEEF event per action result and stores the last action id.
	  *
	  * @param results rows returned by the action query
	  */
	 private void
	 processActionResults( 
			 final String[] results )
	 {
 		// Loop through results to create events.
 		for(int i = 0; i < results.length; i++){
 			String eventMessage = "LEEF:1.0|IBM|BigFix|0|";
 			String eventId = "";
 			String date = "\tdevTime=";
 			String username = "usrName=";
 			String dstIp = "\tdst=";
 			String message = "\tmsg=";

			// Fields after the first begin with the separating space, which substring(1) drops.
			// fields[1] is unused, and fields[2] supplies devTime in dd MMM yyyy HH:mm:ss Z form.
			String[] fields = parseResult(results[i], 7);
			
					// The id of the last row processed becomes the lower bound for the next poll.
					compareHash.put( "ActionCompare", ( fields[0] ) );
					date += fields[2].substring(1);
					// Add date format
					date += "\tdevTimeFormat=dd MMM yyyy HH:mm:ss Z";
					username += fields[3].substring(1);
					dstIp += fields[4].substring(1);
					eventId += fields[5].substring(1)+"|";
					message += fields[6].substring(1);
					
					//make sure that eventId isnt broken
					if( eventId.equals( "|" ) || eventId.substring( 0, eventId.length() -1 ).trim().length() == 0 ){
			 			// A blank or whitespace-only name would otherwise leave the LEEF event id
			 			// empty.
			 			eventId = "Misc TEM Event|";
			 		}
					
					// Build up the event message
					eventMessage += eventId + username + date + dstIp + message;
					// Send the event.
				 	postEvent( eventMessage.getBytes(), provAddr );
 		 }		
 		// State is written once per batch, after all of its events are posted.
 		writeCompareToProperties(compareHash, true);
	 }

	 /**
	  * Posts a login event for each user whose last login time changed.
	  *
	  * @param results rows returned by the login query
	  */
	 private void
	 processLoginResults( 
			 final String[] results )
	 {

 		// Loop through each result returned.
 		for(int i = 0; i < results.length; i++){
 			String eventMessage = "LEEF:1.0|IBM|BigFix|0|";
 			String eventId = "User Login|";
 			String username = "usrName=";
 			String date = "\tdevTime=";
 			String[] fields = parseResult(results[i],3);
 			// Login times are compared as text, so any change in the value, not only a later time,
 			// posts a new event.
 			String tmpDate = fields[2].substring(1); 
				// If the user doesnt exist in the hash table raise an alert,
				// or if they do check if the date matches the last login date.					
				if(compareHash.get(fields[0]) == null || ( ! compareHash.get(fields[0]).equals( tmpDate ) ) ){
					// Replace the user's old last login time with their new  last login time if it exists.
		 			compareHash.put(fields[0], tmpDate);

					// The user name is the first field and so has no leading space to strip.
					username += fields[0];
		 			date += fields[2].substring(1);
		 			// Add date format:
		 			date += "\tdevTimeFormat=dd MMM yyyy HH:mm:ss Z"; 
					
		 			// Build up the event message
		 			eventMessage += eventId + username + date;
 	
					// Send the event message
					postEvent(eventMessage.getBytes(),provAddr);
				}	     	  		   
 		 }		
 		writeCompareToProperties( compareHash, true );
	 }

	 
	 /**
	  *
	  * Utility method for separating results from a SOAP query into separate fields.
	  */
	  private static String[] 
		parseResult(String result, int numFields)
	  {
		  // Create new array of strings for storing fields with user specified size
		  String[]fields = new String[numFields];
		  // Allocate variable for helping with the for loop below
		  int num,share,i; 
		  // The result is split on the first numFields-1 commas, and the last field keeps the
		  // rest, commas included. For example, "a, b, c, d" with 3 gives "a", " b" and " c, d".
		  // Fields with no text left for them stay null, so an empty result yields all nulls.
		  num = share = i = 0;
		  // Loop through each character in the result. 
		   while(i < result.length()){
			  // If a comma is reached and more fields remain before the last one
			  if(result.charAt(i) == ',' && num < numFields-1){
				  // Store the current result in the next empty spot of the array
				  fields[num++] = result.substring(share,i);
				  // Reset share to indicate next fields first character
				  share = ++i;
			  // If the last field still needs to be added
			  }else if(num == numFields-1){
				  fields[num] = result.substring(share);
				  break;
			  // If it's just a normal character in the string
			  }else{
				  i++;
			  }			  
		  }
		  
		  return fields;
	  }
	  
	  // Creates a stub to connect to the webreports of the server.
	  protected RelevanceBindingStub
	  	getStub(
	  			final String ip,
	  			final int port)
	  {
		  /* Construct URL */
		  String soapUrl = "";
		  
		  // A non-empty override is used as given, and the https flag, address and port are then
		  // ignored.
		  if( urlOverride != null && !urlOverride.equals("") ){
			  // Overriding URL with user entered value
			  soapUrl = urlOverride;
		  }else{	 
			  if(useHttps)
			  {
				  soapUrl = "https://" + ip + ":" + port + "/soap/";
			  }else{
				  soapUrl = "http://" + ip + ":" + port + "/soap/";
			  }
		  }
		  

		  if( getLogger().isDebugEnabled() ){
			  getLogger().debug( "Attempting SOAP connection with URL: " + soapUrl );
		  }
		  /* Create local service */
		  WebReportsService service = new WebReportsServiceLocator();
	
		  /* Create stub binded to provided config options */
		  RelevanceBindingStub rbstub = null;
	
		  // Failures are logged rather than thrown, and the null return is how the caller detects
		  // them.
		  try
		  {
		   /* Local variables */
		   URL endpointUrl = new URL( soapUrl );
	
		   /* Attempt to create the stub */
		   rbstub = new RelevanceBindingStub( endpointUrl, service );
		  }catch (MalformedURLException e){
		   getLogger().error("Unable to construct Endpoint URL for: " + soapUrl, e);
		  }catch (AxisFault e){
		   getLogger().error("Unable to obtain RelevanceBindingStub for URL: " + soapUrl, e);
		  }
	
		  /* Return newly created stub */
		  return rbstub;
	  }
	

		protected void 
			writeCompareToProperties(
					final HashMap<String,String> compare,
					boolean writeToDisk) 
		{	        
		    // Keys are only added or overwritten, never removed, so the file keeps every user ever
		    // seen.
		    for(String key: compare.keySet()){
		    	sessionProps.setProperty(key, compare.get(key));	
		    }
	
		    try {
		        // The whole file is rewritten each time. A failed write is only logged, and the
		        // state stays in memory until the next write.
		        FileOutputStream propOutFileStream = new FileOutputStream(propFile);
		        try {
		            sessionProps.store(propOutFileStream, "temsoap compare list");
		        } finally {
		            propOutFileStream.close();
		        }
		    } catch (Exception e) {
		    	getLogger().warn("Could not write to temsoap session property file. ", e);
		    }
		}
	
		protected void
	    	readCompareFromProperties() 
		{
			
			try{
				// A read failure is only logged, and polling then starts from empty state. Loaded
				// entries restore the ActionCompare id and per-user login times.
				FileInputStream propInFileStream = new FileInputStream(propFile);
				try {
					sessionProps.load(propInFileStream);
				} finally {
					propInFileStream.close();
				}
		        
				for(Object key: sessionProps.keySet()){
					compareHash.put(key.toString(), sessionProps.getProperty(key.toString()));
				}
	
			} catch (Exception e) {
				getLogger().info("Could not retrieve temsoap session properties. " + e.getLocalizedMessage() );
			}
		}
}
