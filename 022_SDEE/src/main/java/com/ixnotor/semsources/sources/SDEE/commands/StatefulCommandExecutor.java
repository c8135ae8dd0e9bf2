package com.ixnotor.semsources.sources.SDEE.commands;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.frameworks.logging.NotificationMessages;
import com.ixnotor.semsources.sources.SDEE.SDEEException;
import com.ixnotor.semsources.sources.SDEE.SDEEUtil;
import com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <p>
 * Executes SDEE protocol commands that require authentication and session state to have been
 * established.
 * </p>
 * 
 */

public class StatefulCommandExecutor
{
	/** Default timeout (in seconds) for calls which support blocking for new events to come in. */
	private static final short DEFAULT_WAIT_FOR_EVENTS_BLOCKING_TIMEOUT_IN_SEC = 30;

	/** Default maximum number of events which will be read per query. */
	private static final short DEFAULT_MAX_EVENTS_PER_QUERY = 100;
	
	/** The authentication token associated with this SDEE subscription. */
	private AuthenticationToken authToken = null;
	
	/** The base URL against which commands will be executed. */
	private String urlBase = null;	

	/** The currently-in-use extension (from the device model). */
	private ISDEEProviderExtension currentExtension;
	
	/** The DocumentBuilder used in parsing XML error messages from IPS. */	
	private DocumentBuilder parser = null;

	/** Logger. */
	private ILogger logger;

	/** Label to be included in log messages (provides context information). */
	private String loggerLabel = "<UNSET>";

	/** The maximum time to wait when issuing commands which support blocking, in seconds. */
	private short waitForEventsBlockingTimeoutInSec =
		DEFAULT_WAIT_FOR_EVENTS_BLOCKING_TIMEOUT_IN_SEC;
	
	/** The maximum number of events to retrieve in a single query. */
	private short maxEventsPerQuery = DEFAULT_MAX_EVENTS_PER_QUERY;
	
	/** The most recent command given to this instance. */
	private String lastCommandGiven = null;
	
	/** The name/IP address of the device in the model which we are watching. */
	private InetAddress addrDevice = null;
	
	/** The hostname of the device against which we are issuing commands. */
	private String hostname = null;
	
	/** The 'last event time' of this 'subscription'. */
	private long lastEventTime = 0L;
	
	/** The total bytes of data retrieved from the SDEE provider. */
	private long totalBytesRetrieved = 0L;
	
	/**
	 * Create a new instance of a StatefulCommandExecutor object.
	 * @param extension the IPS vendor extension in use
	 * @param _loggerLabel the logger label for context-sensitive-ness
	 */
	public StatefulCommandExecutor(final ISDEEProviderExtension extension, 
	                               final String _loggerLabel)
	{
		loggerLabel = _loggerLabel;
		// The label is part of the logger name, so each provider logs under its own category.
		logger = LoggerFactory.getLogger(this.getClass().getCanonicalName() + "." + loggerLabel);
		
		currentExtension = extension;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		factory.setNamespaceAware(true);
		factory.setValidating(false);

		try
		{
			// Keep external entities and DTDs out of the responses parsed from the device.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (Exception e)
		{
			getLogger().warn("The XML parser does not support disabling external entities.");
		}

		try 
		{
			// If creation fails the parser stays null, and getSDEEErrorElement then reports no
			// faults for any response.
			parser = factory.newDocumentBuilder();
		}
		catch (Exception e)
		{
			getLogger().error("There was a problem with the XML parser creation and configuration.");
		}
	}

	/**
	 * @return the logger
	 */
	private ILogger getLogger()
	{
		return logger;
	}


	/**
	 * @return the loggerLabel
	 */
	public String getLoggerLabel()
	{
		return loggerLabel;
	}

	/**
	 * @return the addrDevice
	 */
	public InetAddress getAddrDevice()
	{
		return addrDevice;
	}


	/**
	 * @return the hostname
	 */
	public String getHostname()
	{
		return hostname;
	}


	/**
	 * Returns the current authentication token.
	 * @return the authentication token (or null if none present)
	 */
	public AuthenticationToken getAuthenticationToken()
	{
		return authToken;
	}
	
	/**
	 * Set the base URL for this SDEE server.
	 * @param url the url
	 * @throws SDEEException if the URL is malformed or its host is unknown
	 */
	public void setBaseURL(final String url) throws SDEEException
	{
		try
		{
			URL urlTarget = new URL(url);			
			hostname = urlTarget.getHost();
			// The host is resolved here, and an unknown host fails now instead of on the first
			// command.
			addrDevice = InetAddress.getByName(hostname);
		}
		catch (MalformedURLException e)
		{
			getLogger().error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID, 
							  String.format("The URL for the SDEE server is malformed: %s", url));
			
			throw new SDEEException(e);
		}
		catch (UnknownHostException e)
		{
			getLogger().error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID, 
							  String.format("The URL for the SDEE server contains an unknown host: %s", url));

			throw new SDEEException(e);
		}

		// urlBase changes only after both the parse and the lookup succeed. On failure the
		// previous base URL remains in use.
		urlBase = url;
	}
	
	/**
	 * Create and return a new URLConnection object based on the specified URL.
	 * @param url the url to connect to
	 * @return a new URLConnection object, not null
	 * @throws IOException if a problem occurs while opening the connection
	 */
	protected URLConnection createConnection(final String url) throws IOException
	{
		URL urlEventProvider = new URL(url);
		
		if (getLogger().isDebugEnabled())
			getLogger().debug("processCommand URL: %s", url);
	
		// Open a connection to that URL.
		URLConnection newConn = urlEventProvider.openConnection();
	
		// The session ID is sent as the whole Cookie value whenever a token exists.
		// buildFullUrlFromCommand also adds it as the sessionId query parameter.
		if (authToken != null)
		{
			// If we are authenticated, include the session ID in a cookie in our request, to maintain the session.
			newConn.addRequestProperty("Cookie", authToken.getSessionId());
		}
	
		try
		{
            if (getLogger().isDebugEnabled())
            	getLogger().debug("Attempting to create a secure session.");
			
			// For a plain http URL this cast throws ClassCastException and the connection is
			// returned as is. Only https connections get the verifier and the socket factory.
			HttpsURLConnection secureConn = (HttpsURLConnection) newConn;
			secureConn.setHostnameVerifier(new SDEEHostnameVerifier());
			
			SSLContext sslctx = SSLContext.getInstance("SSL");// Indicate that we would like to use the SSL protocol.			
			// Null arguments select the default key managers, trust managers and random source of
			// the installed provider.
			sslctx.init(null, null, null); 
			secureConn.setSSLSocketFactory(sslctx.getSocketFactory());
		}
		catch (ClassCastException e)
		{
			getLogger().warn(getLoggerLabel() + " : Not an SSL connection (ClassCastException). Connecting unencrypted.");
			
            if (getLogger().isDebugEnabled())
            	getLogger().debug("", e);
		}
		catch (NoSuchAlgorithmException e)
		{
			getLogger().warn(getLoggerLabel() + " : Not an SSL connection (NoSuchAlgorithmException). Connecting unencrypted.");
			
            if (getLogger().isDebugEnabled())
            	getLogger().debug("", e);
		}	
		catch (KeyManagementException e)
		{
			getLogger().warn(getLoggerLabel() + " : Not an SSL connection (KeyManagementException). Connecting unencrypted.");
			
            if (getLogger().isDebugEnabled())
            	getLogger().debug("", e);
		}		
	
		return newConn;

	}

	/**
	 * Construct a full URL command based on the current command object and
	 * various global settings in this object.
	 * @param command the command
	 * @return the complete URL, not null
	 */
	protected String buildFullUrlFromCommand(final ICommand command)
	{
		StringBuffer urlBuffer = new StringBuffer(urlBase);
		
		// Provide a question mark separator between the base URL and the query.
		urlBuffer.append("?");
		
		// Ask the command to build itself.
		urlBuffer.append(command.buildCommand(currentExtension));
		
		if (authToken != null)
		{
			if (authToken.isSubscriptionIdValid())
			{
				// Append the subscription ID if there is one.
				urlBuffer.append("&subscriptionId=");
				urlBuffer.append(authToken.getSubscriptionId());
			}
			
			if (authToken.isSessionIdValid())
			{
				// Append the session ID if there is one.
				urlBuffer.append("&sessionId=");
                urlBuffer.append(authToken.getSessionId());
			}
		}
	
		// Append the timeout to use (take full advantage of the blocking call nature of SDEE commands).
		urlBuffer.append("&timeout=");
		// The setter keeps this value in the range 1 to 30, so the parameter never exceeds 30.
		urlBuffer.append(Integer.toString(waitForEventsBlockingTimeoutInSec));
		
		return urlBuffer.toString();		
	}


	
	/**
	 * Processes the given ICommand instance and returns the response from the device.
	 * @param command the command to issue
	 * @param headerFields results of GetHeaderFields operation (just before data read) are added to
	 *            this map (if not null) after successfully reading data
	 * @return the response from the device, or null if an error occurred
	 */
	protected String processCommand(final ICommand command, final Map<String, List<String>> headerFields)
	{
		String resultText = "";
	
		// Combine the base URL of the event provider with the command query.
		String urlFull = buildFullUrlFromCommand(command);
		
		InputStream stmInput = null;
		URLConnection conn = null;
		
		try
		{
			// This is recorded before connecting, so it still shows the URL when the connection
			// fails.
			lastCommandGiven = urlFull;
			
			// Create the connection
			conn = createConnection(urlFull);
			try
			{
				// For HTTP statuses of 400 and above this throws. The error stream then holds the
				// response body, which may carry the SDEE fault that callers look for.
				stmInput = conn.getInputStream();
			}
			// If the request failed, fall back to the error stream of the response.
			catch (IOException e)
			{	
				// Retrieve the error stream for this response, since there is
				// no valid response from the endpoint.
				stmInput = ((HttpURLConnection) conn).getErrorStream();
                if (stmInput == null)
                { 
                 	// If the error returned is null, there is some other error.
                    getLogger().error(getLoggerLabel() + " : An error occurred when a command/connection was attempted and no error was returned. Command: " + urlFull);
                    
                    if (getLogger().isDebugEnabled())
                    	getLogger().error("", e);
                    
                    // Null means no response at all, which is distinct from an empty body. Callers
                    // treat both as unsuccessful.
                    resultText = null;
                    return resultText;
                }	
			}

			int nCount = 0;
			byte[] data = new byte[8192];
			ByteArrayOutputStream bytesRead = new ByteArrayOutputStream();

			// Only a return of -1 ends the loop, and a read of zero bytes loops again. The bytes
			// are decoded together with the platform default charset once the stream ends.
			while (true)
			{
				nCount = stmInput.read(data);
				if (nCount > 0)
				{
					// We retrieved some bytes - send them on.
					bytesRead.write(data, 0, nCount);
					// This counts raw bytes, including error-stream bodies. It accumulates over
					// every command for the life of the instance and is never reset.
					totalBytesRetrieved += nCount;
				}
				else if (nCount < 0)
				{
					// The end of the input stream has been reached.
					break;
				}
			}
			resultText = bytesRead.toString();

			if (resultText != null)
			{
				if (getLogger().isDebugEnabled())
					getLogger().debug("Retrieved full message of %d bytes.", resultText.length());
				
				if (headerFields != null)
				{
					// If the caller requested header field information, add it to that map.
					Map<String, List<String>> fields = conn.getHeaderFields();
					for (String fieldName : fields.keySet())
					{
						// Each header gets a fresh list, so the caller's map shares no lists with
						// the connection. The status line appears under a null key, which the
						// HashMaps passed by callers accept.
						List<String> values = new ArrayList<>();
						values.addAll(fields.get(fieldName));
						headerFields.put(fieldName, values);
					}
				}					
			}
		}
		catch (IOException e)
		{
			// Caught if we received an exception when working with the URLConnection BEFORE we have an error code.
			// Reported as an invalid configuration of the source.
			getLogger().error(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID, getLoggerLabel() + " : There was a problem with the connection to the provider at URL " + urlFull);

            if (getLogger().isDebugEnabled())
            	getLogger().debug("", e);

			// Any IOException, including one part way through reading, discards the text read so
			// far.
			resultText = null;
		}
		finally
		{
			if (stmInput != null)
			{
				try
				{
					stmInput.close();
					stmInput = null;
				}
				catch (IOException e)
				{
					// Nothing we can do about this. One reason this might occur is if the connection has already been closed by the endpoint.
				}
			}
		}
			
		return resultText;
	}

	/**
	 * Open the connection to the SDEE device.
	 * This call is required before a subscription can be created.
	 * @return true if a non-empty response was received
	 * @throws SDEEException if some error occurs in processing this command
	 */
	public boolean open() throws SDEEException
	{
		OpenSubscription cmd = new OpenSubscription();
	
		Map<String, List<String>> headerFields = new HashMap<>();
		String result = null;
		Element error = null;
		boolean success = false;

		// Clear the previous authentication token, if any
		authToken = null;
		
		// Set the authentication token on the command (we have none).
		cmd.setAuthenticationToken(authToken);
		cmd.setProviderName(loggerLabel);
		result = processCommand(cmd, headerFields);
		
		// An HTTP error body also counts as success here. Faults in it are found only by
		// getSDEEErrorElement below.
		success = result != null && !result.isEmpty();

		if (success)
		{
			// The token is replaced only when processResult accepts the response. Otherwise it
			// stays null even though this method may return true.
			if (cmd.processResult(result, headerFields))
			{
				// Store the authentication token that resulted from that command.
				authToken = cmd.getAuthenticationToken();
			}
				
			// The fault check runs after the token is stored, so a fault response throws even when
			// a token has already been set.
			error = getSDEEErrorElement(result);
			if (error != null)
			{
				throw currentExtension.createExceptionFromInfo(error);
			}
		}

		return success;
	}

	/**
	 * Close the SDEE session.
	 * 
	 * @throws SDEEException if some error occurs in processing this command
	 */
	public void close() throws SDEEException
	{
		// The token is left in place after closing. Only open() clears it.
		CloseSubscription cmd = new CloseSubscription();
		
		Map<String, List<String>> headerFields = new HashMap<>();
		String result = null;
		Element error = null;
		boolean success = false;
		
		// Set the authentication token on the command.
		cmd.setAuthenticationToken(authToken);
		cmd.setProviderName(loggerLabel);
		result = processCommand(cmd, headerFields);
		
		success = result != null && !result.isEmpty();
		
		if (success)
		{
			cmd.processResult(result, headerFields);
			error = getSDEEErrorElement(result);
			if (error != null)
			{
				throw currentExtension.createExceptionFromInfo(error);
			}
		}
	}

	/**
	 * Retrieve data belonging to the currently-configured subscription.
	 * @return the list of payloads returned from the provider's query.
	 * @throws SDEEException if some error occurs in processing this command
	 */
	public List<String> get() throws SDEEException
	{
		RetrieveSubscriptionData cmd = new RetrieveSubscriptionData(lastEventTime);
		
		Map<String, List<String>> headerFields = new HashMap<>();
		String result = null;
		Element error = null;
		boolean success = false;
		List<String> events = null;
		
		// Set the authentication token on the command.
		cmd.setAuthenticationToken(authToken);
		cmd.setProviderName(loggerLabel);
		
		// Set the maximum number of events we wish to retrieve per call
		cmd.setMaxEventsPerQuery(maxEventsPerQuery);
	
		result = processCommand(cmd, headerFields);
		success = result != null && !result.isEmpty();
	
		
		if (success)
		{	
			cmd.processResult(result, headerFields);
			
			error = getSDEEErrorElement(result);
			if (error != null)
			{
				throw currentExtension.createExceptionFromInfo(error);
			}
			
			events = cmd.getPayloadsCreated();
			// The last event time advances only after a response without a fault, and the next get
			// resumes from it.
			lastEventTime = cmd.getLastEventTime();
		}
		
		// This is null when the response was null or empty, not an empty list.
		return events;
	}

	/**
	 * 
	 * Execute the 'cancel' method of the currently-existing subscription, if any.
	 * 
	 * @throws SDEEException if some error occurs in processing this command
	 */
	public void cancel() throws SDEEException
	{
		CancelSubscription cmd = new CancelSubscription();
		Map<String, List<String>> headerFields = new HashMap<>();
		String result = null;
		Element error = null;
		boolean success = false;
		
		// Set the authentication token on the command.
		cmd.setAuthenticationToken(authToken);
		cmd.setProviderName(loggerLabel);
		result = processCommand(cmd, headerFields);
		
		success = result != null && !result.isEmpty();

		if (success)
		{
			cmd.processResult(result, headerFields);
            
			error = getSDEEErrorElement(result);
			

			if (error != null)
			{
				throw currentExtension.createExceptionFromInfo(error);
			}
		}
	}

	
	
	/**
	 * <p>
	 * Extracts the error element from a SDEE response, using the shared DocumentBuilder.
	 * </p>
	 *
	 * @param _strMessage SDEE message response from the provider
	 *
	 * @return the error element in the message, or null if none was found
	 */
	private Element getSDEEErrorElement(final String _strMessage)
	{
		Element error = null;

		try
		{
			if (_strMessage != null && _strMessage.length() > 0)
			{
				Document document = parser.parse(new InputSource(new StringReader(_strMessage)));
				// Only the first element with the extension's fault tag is returned. A body that
				// fails to parse, or a parser that was never created, yields null, so such
				// responses are not treated as faults.
				NodeList lstErrors = document.getElementsByTagName(currentExtension.getFaultElementTag());

				if (lstErrors.getLength() > 0)
				{
					error = (Element) lstErrors.item(0);
				}
			}
		}
		catch (Exception e)
		{
            if (getLogger().isDebugEnabled())
                getLogger().debug("An error occurred when attempting to parse error message.", e);				
		}

		return error;
	}

	
	/** A custom Hostname Verifier for use with SDEE */
	private class SDEEHostnameVerifier implements HostnameVerifier
	{

		@Override
		public boolean verify(String arg, SSLSession sess)
		{
			// The default verifier is looked up on every check, so a later change to it also
			// applies to connections that already exist.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(arg, sess);
		}

	}

	/**
	 * Get the current 'authToken' for this subscription.
	 * @return the current 'authToken'
	 */
	public AuthenticationToken getAuthToken()
	{
		return authToken;
	}

	/**
	 * Get the current 'urlBase' for this subscription.
	 * @return the current 'urlBase'
	 */
	public String getUrlBase()
	{
		return urlBase;
	}

	/**
	 * Get the current 'waitForEventsBlockingTimeout' for this subscription.
	 * @return the current 'waitForEventsBlockingTimeout'
	 */
	public int getWaitForEventsBlockingTimeout()
	{
		return waitForEventsBlockingTimeoutInSec;
	}

	/**
	 * Set the 'waitForEventsBlockingTimeoutInSec' for this subscription. Note, if the value is
	 * less than or equals zero or is greater than the default uppermost limit, the default is used instead.
	 * @param _waitForEventsBlockingTimeout A 'short' value for the new waitForEventsBlockingTimeout.
	 */
	public void setWaitForEventsBlockingTimeout(final short _waitForEventsBlockingTimeout)
	{
		// Values from 1 to 30 are kept. For example, 10 stays 10, while 0, -5 or 45 each become
		// 30.
		if (_waitForEventsBlockingTimeout > 0 && _waitForEventsBlockingTimeout <= DEFAULT_WAIT_FOR_EVENTS_BLOCKING_TIMEOUT_IN_SEC)
		{
			this.waitForEventsBlockingTimeoutInSec = _waitForEventsBlockingTimeout;
		}
		else
		{
			this.waitForEventsBlockingTimeoutInSec = DEFAULT_WAIT_FOR_EVENTS_BLOCKING_TIMEOUT_IN_SEC;
		}
	}

	/**
	 * 
	 * @return the current 'MaxEventsPerQuery'
	 */
	public short getMaxEventsPerQuery()
	{
		return maxEventsPerQuery;
	}

	/**
	 * Set the 'maxEventsPerQuery' of this subscription
	 * 
	 * @param _maxEventsPerQuery a 'short' value representing the new maxEventsPerQuery
	 */
	public void setMaxEventsPerQuery(final short _maxEventsPerQuery)
	{
		// No range check is made, and the value is passed as given to the command on every get.
		this.maxEventsPerQuery = _maxEventsPerQuery;
	}
	
	/**
	 * Returns the 'last command given'
	 * @return the 'last command given'
	 */
	public String getLastCommandGiven()
	{
		return lastCommandGiven;
	}

	/**
	 * Gets the last event time.
	 *
	 * @return the time from the last event received.
	 */
	public long getLastEventTime()
	{
		return lastEventTime;
	}
	
	/** @return the total number of bytes read during sessions assigned to this instance */
	public long getTotalBytesRetrieved()
	{
		return totalBytesRetrieved;
	}
}
