package com.ixnotor.semsources.sources.pcapsyslog;

import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A sources provider for PCAP Syslog.
 */
public class PCAPSyslogProvider extends SourceProvider {
    
    /** Maps listen ports to SRX PCAP Receiver objects. */
    private static Map<Integer, SRXPcapReceiver> mapPortToReceiver =
        new ConcurrentHashMap<Integer, SRXPcapReceiver>();
    /**
     * Makes check-then-create and check-then-remove on the port map atomic, so providers on one
     * port share a single receiver; the concurrent map alone does not cover those sequences.
     */
    private static ReentrantLock lkReceiver = new ReentrantLock();

    /** Provider display text */
    private final static String DISPLAY_TEXT = "PCAP Syslog Combination";
      
    /** The port to listen on according to the provider definition */
    private int listenPort = 0;

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.base.SourceProvider#getDisplayText()
     */
    public String getDisplayText() {
        return DISPLAY_TEXT;
    }
    
    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.base.SourceProvider#preExecuteConfigure()
     */
    @Override
    protected void preExecuteConfigure() throws Exception {
        // Read in the needed parameters from the source provider definition.
        String strListenPort = getParameter( IPCAPSyslogConfigKeys.pcapPort );
        // parseInt throws NumberFormatException for a non-numeric or null value, which leaves
        // preExecuteConfigure before any receiver is set up.
        listenPort = Integer.parseInt( strListenPort );

        // Must follow the parse, since receivers are looked up and created by listenPort.
        setupReceiver();
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.base.SourceProvider#postExecuteCleanup()
     */
    @Override
    protected void postExecuteCleanup() throws Exception {
        tearDownReceiver();
    }

    /**
     * Sets up the receiver for this provider's listen port, reusing an existing one
     * if the port already has a receiver, and registers this provider with it.
     */
    public void setupReceiver() {
        SRXPcapReceiver receiver = null;
        try {
            lkReceiver.lock();
            getSystemStatus().addStatus( StatusType.INFO, "Initializing receiver for port " +
                    Integer.toString( listenPort ) );
            // Check if there is already a listening port setup
            if ( mapPortToReceiver.containsKey( listenPort ) ) {
                if ( getLogger().isDebugEnabled() ) {
                    getLogger().debug( "Using an already initialized receiver on port " + Integer.toString( listenPort ) );
                }
                receiver = mapPortToReceiver.get( listenPort );
                getSystemStatus().addStatus( StatusType.INFO, "Using an already initialized receiver on port " +
                        Integer.toString( listenPort ) );
            } else {
                // if not, create one and map it
                if ( getLogger().isDebugEnabled() ) {
                    getLogger().debug( "Creating a new PCAP receiver on port " + Integer.toString( listenPort ) );
                }
                getSystemStatus().addStatus( StatusType.INFO, "Creating a new PCAP receiver on port " +
                    Integer.toString( listenPort ) );
                receiver = new SRXPcapReceiver( listenPort );

                // setup storage for PCAP files
                receiver.initStorage();

                // A failed start is reported and the receiver is not mapped, so a later
                // provider on this port creates and starts a new one.
                if ( !receiver.initialize() ) {
                  // log failure event
                    getSystemStatus().addStatus( StatusType.ERROR, "Problem initializing receiver for port " +
                            Integer.toString( listenPort ) );
                    shouldStop( true );
                    return;
                }

                mapPortToReceiver.put( listenPort, receiver );
            }

            // add this provider to the receiver so the receiver knows which provider
            // handles which addresses.  A single receiver may serve multiple providers.
            receiver.addProvider( this );
            
        } catch ( Exception e ) {
            getSystemStatus().addStatus( StatusType.ERROR, "Problem initializing receiver for port " +
                    Integer.toString( listenPort ) );
            getLogger().error( "PCAPSyslog provider could not be initialized.", e );
            // A receiver created before a failure in initStorage is never mapped; once put in the
            // map it stays there even if addProvider fails.
            shouldStop( true );
        } finally {
            lkReceiver.unlock();
        }
    }
    
    /**
     * Removes this provider from its receiver and shuts the receiver down when no providers remain.
     */
    public void tearDownReceiver() {
        
        SRXPcapReceiver receiver = null;
        
        lkReceiver.lock();
        try {
            // Nothing to do when no receiver is mapped, e.g. after setupReceiver failed before
            // mapping.
            if ( mapPortToReceiver.containsKey( listenPort ) ) {
                receiver = mapPortToReceiver.get( listenPort );
                // removeProvider returns the address entries left; zero means no provider uses
                // this port, so the socket is stopped and the port freed for a new receiver.
                if ( receiver.removeProvider( this ) == 0 ) {
                    if ( getLogger().isDebugEnabled() ) {
                        getLogger().debug( "after removing provider, no providers left, shutdown receiver" );
                    }

                    // if there are no more providers associated with this receiver
                    // then shut it down and remove it from the map.
                    try {
                        receiver.shutdown();
                    } finally {
                        // Removed after shutdown, even a failed one, while the lock is still held,
                        // so setupReceiver cannot reuse a stopped receiver.
                        mapPortToReceiver.remove( listenPort );
                    }
                }
            }
        } catch ( Exception e ) {
            getLogger().error( "PCAPSyslog receiver for port " + Integer.toString( listenPort ) +
                    " could not be torn down.", e );
        } finally {
            lkReceiver.unlock();
        }
                
    }

    public int getListenPort() {
        return listenPort;
    }
}
