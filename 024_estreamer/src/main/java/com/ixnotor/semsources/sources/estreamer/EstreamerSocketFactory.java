package com.ixnotor.semsources.sources.estreamer;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.estreamer.exception.InitializationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Specialized SSL Socket Factory which generates Estreamer-specific configured SSL sockets
 * in the delegated SSL factory. Does not directly expose connection creation semantics, only the
 * factory initialization methods.
 */
public class EstreamerSocketFactory extends SSLSocketFactory {

	/**
	 * The framework logger for this factory.
	 */
	private ILogger logger = FrameworksContext.getInstance().getLogger(getClass());
	
	/** 
	 * The underlying secure socket factory used to create connections. 
	 */
	private SSLSocketFactory underlyingFactory = null;
	
	/**
	 * The password used to initialize the key store.
	 */
	public static String DEFAULT_KEYSTORE_PASSWORD = "estreamer";
	
	/**
	 * The password used to initialize the trust store.
	 */
	public static String DEFAULT_TRUSTSTORE_PASSWORD = "estreamer";
	
	/**
	 * The file name of the 'well known' location of the Estreamer key store
	 */
	public static String DEFAULT_PATH_TO_KEYSTORE = "/opt/qradar/conf/estreamer.keystore";
	/**
	 * Bare file names matching the last path element of the default paths above.
	 */
	public static String KEYSTORE_FILENAME = "estreamer.keystore";
	
	/**
	 * The file name of the 'well known' location of the Estreamer trust store
	 */
	public static String DEFAULT_PATH_TO_TRUSTSTORE = "/opt/qradar/conf/estreamer.truststore";
	public static String TRUSTSTORE_FILENAME = "estreamer.truststore";
	
	/**
	 * Creates a new instance of the secure socket factory for Estreamer connections.
	 * 
	 * @return	A SocketFactory object that can be used to create secure sockets
	 */
	public static SocketFactory getDefault() 
	{
		// The returned factory is not initialized yet; every socket method throws
		// IllegalStateException until initialize succeeds.
		return new EstreamerSocketFactory();
	}
	
	/**
	 * Constructor. Invoke getDefault() to obtain instances of this factory
	 * class.
	 */
	protected EstreamerSocketFactory() {
		
		
	}

	/**
	 * Initializes this factory instance with the default locations of the 
	 * Estreamer keystore and truststore. Required for Estreamer communications. Must be called before
	 * any socket connections can be established.
	 * 
	 * @throws Exception
	 */
	public void initialize() throws Exception {
		
		initialize(DEFAULT_PATH_TO_KEYSTORE, DEFAULT_PATH_TO_TRUSTSTORE);
	}
	
	/**
	 * Initializes this factory instance with the given keystore and truststore locations. 
	 * Must be called before any socket connections can be established.
	 * 
	 * @param keystorePath			The location of the Estreamer keystore
	 * @param truststorePath		The location of the Estreamer truststore
	 * @throws Exception
	 */
	public void initialize(String keystorePath, String truststorePath) throws Exception {
		
		try 
		{
			// The same fixed password opens each store and is also passed to the key manager, so
			// private keys in the keystore must be protected with the store password.
			char[] keystorepass = DEFAULT_KEYSTORE_PASSWORD.toCharArray();
			char[] truststorepass = DEFAULT_TRUSTSTORE_PASSWORD.toCharArray();
			File keystoreFile = new File(keystorePath);
			File truststoreFile = new File(truststorePath);
			KeyStore keyStore = null;
			KeyStore trustStore = null;

			try
			{
				// Both stores must be in JKS format; any other format fails at load and is
				// reported with the file's absolute path.
				keyStore = KeyStore.getInstance("JKS");
				try (FileInputStream keystoreStream = new FileInputStream(keystoreFile)) {
					keyStore.load(keystoreStream, keystorepass);
				}
				trustStore = null;
			}
			catch (Exception e)
			{
				throw new InitializationException(String.format(
					"Failed to build keystore from file %s. Reason: %s", 
					keystoreFile.getAbsolutePath(),e.getLocalizedMessage()), e);
			}
			
			try
			{
				trustStore = KeyStore.getInstance("JKS");		
				try (FileInputStream truststoreStream = new FileInputStream(truststoreFile)) {
					trustStore.load(truststoreStream, truststorepass);
				}
			}
			catch (Exception e)
			{
				throw new InitializationException(String.format(
					"Failed to build trust from file %s. Reason: %s",
					truststoreFile.getAbsolutePath(),e.getLocalizedMessage()), e);
			}
		
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());					
			keyManagerFactory.init(keyStore, keystorepass);

			TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());	
			trustManagerFactory.init(trustStore);
		
			// A null SecureRandom makes the TLS context use its default source of randomness.
			SSLContext sslContext = SSLContext.getInstance("TLS");			
			sslContext.init(keyManagerFactory.getKeyManagers(), 
					trustManagerFactory.getTrustManagers(), null);
			
			// Keep client SSL sessions short-lived and the session cache minimal
			// so that sessions are not reused across connections.
			sslContext.getClientSessionContext().setSessionTimeout(1);
			sslContext.getClientSessionContext().setSessionCacheSize(1);

			// This field is assigned only as the last step, so a failure earlier in initialize
			// never replaces it with a partly built factory.
			this.underlyingFactory = sslContext.getSocketFactory();
		}
		catch (Exception e) 
		{
			// Only the message is logged before the same exception is rethrown, so callers still
			// get InitializationException naming the store file that failed.
			logger.error("Failed to create secure socket factory: %s",e.getLocalizedMessage());
			if (logger.isDebugEnabled()) 
				logger.debug(e);
			
			throw e;
		}
	}
	
	/**
	 * Guard used by every delegating method; it turns use before a successful initialize into an
	 * IllegalStateException instead of a NullPointerException.
	 */
	protected void ensureFactoryInitialized() {
		
		if (this.underlyingFactory == null) {
			throw new IllegalStateException("Underlying factory did not initialize successfully");
		}
	}
	
	/**
	 * Delegates to the parameter-less socket creation of the base socket factory.
	 */
	@Override
	public Socket createSocket() throws IOException {
	
		ensureFactoryInitialized();
		
		return super.createSocket();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		
		ensureFactoryInitialized();
		
		return this.underlyingFactory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		
		ensureFactoryInitialized();
		
		return this.underlyingFactory.getSupportedCipherSuites();
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose)
			throws IOException {
		
		ensureFactoryInitialized();
		
		Socket socket = this.underlyingFactory.createSocket(s, host, port, autoClose);
	
		return socket;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		
		ensureFactoryInitialized();
		 	
		Socket socket = this.underlyingFactory.createSocket(host, port);
		// Linger on with a zero timeout makes close() reset the connection at once and discard
		// unsent data. Only this overload sets it, and it is the one EstreamerConnectionFactory
		// uses.
		socket.setSoLinger(true, 0);

		return socket;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		
		ensureFactoryInitialized();
		
		Socket socket = this.underlyingFactory.createSocket(host, port);

		return socket;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
			throws IOException, UnknownHostException {
		
		ensureFactoryInitialized();
		
		Socket socket = this.underlyingFactory.createSocket(host, port, localHost, localPort);

		return socket;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
			int localPort) throws IOException {
		
		ensureFactoryInitialized();
		
		Socket socket = this.underlyingFactory.createSocket(address, port, localAddress, localPort);

		return socket;
	}

	/**
	 * Obtains the ILogger instance associated with this connection factory.
	 * 
	 * @return the framework logger
	 */
	public ILogger getLogger() {
		
		return this.logger;
	}
}
