package com.ixnotor.semsources.sources.estreamer.connection;

import com.ixnotor.semsources.sources.estreamer.EstreamerSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Extends EstreamerSocketFactory and generates Estreamer-specific configured SSL socket
 * connections for obtaining IEstreamerConnection objects.
 */
public class EstreamerConnectionFactory
		extends EstreamerSocketFactory
{
	
	/**
	 * Creates a new instance of the secure connection factory for Estreamer connections.
	 * 
	 * @return	An EstreamerConnectionFactory object that can be used to create secure estreamer
	 * 			connections
	 */
	public static EstreamerConnectionFactory getDefault()
	{
		// Static methods hide rather than override, so the class named at the call site decides
		// which getDefault runs. The factory still needs initialize before createConnection.
		return new EstreamerConnectionFactory();
	}
	
	/**
	 * Constructor. Invoke getDefault() to obtain instances of this factory
	 * class.
	 */
	protected EstreamerConnectionFactory()
	{
		super();
	}
	
	/** {@inheritDoc} */
	@Override
	public void initialize() throws Exception
	{
		super.initialize(DEFAULT_PATH_TO_KEYSTORE,DEFAULT_PATH_TO_TRUSTSTORE);
	}
	
	/** {@inheritDoc} */
	@Override
	public void initialize(String keystorePath, String truststorePath) throws Exception
	{
		super.initialize(keystorePath, truststorePath);
	}
	
	public IEstreamerConnection createConnection(String address, IEstreamerConnectionMessageSink sink) throws IOException, UnknownHostException
	{
		return createConnection(address,sink,EstreamerConnection.DEFAULT_ESTREAMER_CONNECT_PORT);
	}
	
	public IEstreamerConnection createConnection(String address, IEstreamerConnectionMessageSink sink, int port) 
		throws IOException, UnknownHostException
	{
		EstreamerConnection conn = null;
		Socket sock = null;
		
		try
		{
			// Returns a connected TLS socket with zero linger; throws IllegalStateException if
			// initialize has not succeeded.
			sock = createSocket(address,port);
		}
		catch (UnknownHostException e)
		{
			getLogger().error(
				"Could not connect to host %s:%d - host is unknown. Reason: %s", address, port, e.getLocalizedMessage());
			throw e;
		}
		catch (IOException e)
		{
			getLogger().error(
				"Could not connect to host %s:%d - a network error occured. Reason: %s",
				 address, port, e.getLocalizedMessage());
			throw e;
		}
			
		// The receive thread is not started here; the caller must call startEventStream.
		conn = new EstreamerConnection(sock,sink,address);
		
		return conn;
	}
}
