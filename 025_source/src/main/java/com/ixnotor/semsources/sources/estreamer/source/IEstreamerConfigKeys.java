package com.ixnotor.semsources.sources.estreamer.source;

/**
 * Parameter keys for Estreamer configuration. This interface defines the keys which are
 * used to store parameters for an Estreamer connection in a map-like structure or property
 * sheet context.
 */
public interface IEstreamerConfigKeys {
    /**
     * SERVER_ADDRESS is the configuration key used to store the address of the
     * server to connect to.
     */
    public static final String SERVER_ADDRESS = "serverAddress";

    /**
     * SERVER_PORT is the configuration key used to store the port to use to 
     * connect to the server.
     */
    public static final String SERVER_PORT = "serverPort";

    /**
     * KEYSTORE_FILENAME is the configuration key used to store the location of
     *  our key store.
     */
    public static final String KEYSTORE_FILENAME = "keystoreFilename";

    /**
     * TRUSTSTORE_FILENAME is the configuration key used to store the location
     *  of our trust store.
     */
    public static final String TRUSTSTORE_FILENAME = "truststoreFilename";

    /**
     * INITIAL_TIMESTAMP is the timestamp (as a long defining time since epoch) used to
     * establish when the Estreamer provider should start receiving events.
     */
    public static final String INITIAL_TIMESTAMP = "initialTimestamp";

    /**
     * REQUEST_FLAGS is the flags used to determine what type of data is returned.
     */
    public static final String REQUEST_FLAGS = "requestFlags";
}
