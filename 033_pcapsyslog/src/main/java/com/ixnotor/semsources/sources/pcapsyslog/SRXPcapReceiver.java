package com.ixnotor.semsources.sources.pcapsyslog;

import com.ixnotor.core.platform.NVAReader;
import com.ixnotor.core.shared.util.PCAPFile;
import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;

/**
 * This provides an implementation of a PCAP receiver.  Information received
 * is stored to the local file system in the PCAP format.
 */
public class SRXPcapReceiver extends UDPReceiver
implements SRXPcapReceiverMBean {

    private static final String DEFAULT_PCAP_FILE_PATH = "/store/pcap/";
    /**
     * Kept as text because it is passed as the property default and then parsed.
     */
    private static final String DEFAULT_BUFFER_SIZE = "4096";
    /**
     * Gigabytes; initStorage multiplies by 1024^3, so 10 gives 10,737,418,240 bytes.
     */
    private static final String DEFAULT_PCAP_MAX_STORAGE = "10"; // in GB

    /** Listen port this receiver is associated with */
    private int port;

    /** Buffer size for this receiver */
    private int bufferSize;

    /** Maintain a fragment buffer for assembling fragmented packets */
    private FragmentBuffer fragmentBuffer = new FragmentBuffer();

    private String pcapFileStore;
    private long pcapMaxStorage;
    private File pcapDirectory;

    /** The logger object used by the object to write log messages. */
    private ILogger logger = null;
    
    /** Maintain a map of addresses to provider objects */
    private Map<String, PCAPSyslogProvider> mapProviders =
        new ConcurrentHashMap<String, PCAPSyslogProvider>();

    /** Create a receiver for the given listen port */
    public SRXPcapReceiver(int aPort) {
        // A non-numeric SRX_PCAP_RECEIVER_BUFFER_SIZE throws NumberFormatException out of the
        // constructor.
        super(aPort, Integer.parseInt( NVAReader.getProperty( "SRX_PCAP_RECEIVER_BUFFER_SIZE", DEFAULT_BUFFER_SIZE ) ),
            "SRX PCAP receiver (port " + Integer.toString( aPort ) + ")");
        LoggerFactory.initLoggers();
        logger = LoggerFactory.getLogger( getClass() );
        port = aPort;
        bufferSize = Integer.parseInt( NVAReader.getProperty( "SRX_PCAP_RECEIVER_BUFFER_SIZE", DEFAULT_BUFFER_SIZE ) );
        
        // Called after port is set, because the MBean name is built from getPort().
        initMBean();
    }

    /**
     * Must run before the first datagram, since handleDatagram uses pcapDirectory and
     * pcapMaxStorage. Throws IOException if the directory cannot be created.
     */
    public void initStorage() throws Exception {
        // Use a custom directory for PCAP file storage if specified, default otherwise
        pcapFileStore = NVAReader.getProperty( "PCAP_FILE_STORE", DEFAULT_PCAP_FILE_PATH );
        
        // Ensure that there is a trailing slash
        if ( pcapFileStore.charAt( pcapFileStore.length() - 1 ) != '/' ) {
            // File names are built by concatenation, so the path must end with a slash.
            pcapFileStore += "/";
        }
        
        // Configure PCAP file storage, default of 10GB
        try {
            // The first operand is a long, so the product is long; 10 GB exceeds int range. A
            // non-numeric value falls back to 10 GB.
            pcapMaxStorage = Long.parseLong( NVAReader.getProperty( "PCAP_MAX_STORAGE", DEFAULT_PCAP_MAX_STORAGE ) ) * 1024 * 1024 * 1024;
        } catch ( NumberFormatException nfe ) {
            pcapMaxStorage = Long.parseLong( DEFAULT_PCAP_MAX_STORAGE ) * 1024 * 1024 * 1024;
        }
    
        // Create directory if needed
        pcapDirectory = new File( pcapFileStore );
        if ( !pcapDirectory.exists() ) {
            pcapDirectory.mkdirs();
            // Existence is rechecked instead of relying on mkdirs, which also returns false when
            // the directory appeared meanwhile.
            if ( !pcapDirectory.exists() ) {
                throw new IOException( "Could not create pcap storage directory: " + pcapFileStore );
            }
        }
        
    }
    
    /**
     * Initialize the receiver.
     */
    public synchronized boolean initialize() {

        boolean success = false;
        try {
            // Configure the UDP Receiver
            start();
            success = true;
            if ( logger.isDebugEnabled() ) {
                logger.debug( "SRX PCAP receiver for port %d initialized.", port );
            }
        } catch ( SocketException e ) {
            logger.error( "SRX PCAP Receiver for port %d failed to start.", port );
        }

        return success;
    }
    
    private void initMBean() {

        try {
            // The port in the name gives each receiver its own MBean. If the name is already
            // registered, the existing MBean is replaced by this instance.
            ObjectName name = new ObjectName( "com.ixnotor.sem:application=" + FrameworksContext.getInstance().getApplicationName() + ",type=sources,name=" + "SRXPcapReceiver port " + String.valueOf( getPort() ) );
    
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            if ( mbs != null ) {
                if ( mbs.isRegistered( name ) ) {
                    mbs.unregisterMBean( name );
                }
                mbs.registerMBean( this, name );
            } else {
                logger.warn( "Failed to get instance of MBean server for SRXPcapReceiver for port " + String.valueOf( getPort() ) );
            }
        } catch ( Exception e ) {
            // MBean failures are only logged; receiving works without it.
            logger.error( "Failed to install MBean for SRXPcapReceiver for port " + String.valueOf( getPort() ), e );
        }
    }

    public synchronized void shutdown() {
        if ( logger.isDebugEnabled() ) {
            logger.debug( "SRX PCAP receiver for port %d shut down.", port );
        }
        // Called by the provider only after the last provider has been removed.
        stop();
    }

    /**
     * Add a provider to the map of providers.  Multiple addresses can map to
     * a single provider.
     *
     * @param provider
     */
    public synchronized int addProvider( PCAPSyslogProvider provider ) {
        // addresses are comma separated lists.
        String strAddresses =  provider.getParameter( "address" );
        // Entries are not trimmed, so "a, b" maps the key " b" with a leading space.
        String[] arrAddresses = strAddresses.split( "," );
        
        // we create a map of PCAPSyslogProvider's based on address.  The downside to this is that we are
        // creating entries in the map that would be the same as other mappings.  However, this allows us
        // to look up a provider quickly based on address.
        for ( String strAddress : arrAddresses ) {
            mapProviders.put( strAddress, provider );
        }
        // The unsplit string is mapped as well, so a single address is put twice under one key;
        // removeProvider removes this key too.
        mapProviders.put( provider.getParameter( "address" ), provider );
        
        if ( logger.isDebugEnabled() ) {
            logger.debug( "Adding provider %s", provider.getProviderName() );
        }
        // Returns the number of address keys across all providers, not the number of providers.
        return mapProviders.size();
    }

    /**
     * Remove a provider from the map of providers.
     *
     * @param provider
     */
    public synchronized int removeProvider( PCAPSyslogProvider provider ) {
        // Matches by identity. Removing during keySet iteration is allowed because
        // ConcurrentHashMap iterators are weakly consistent.
        for ( String strAddress : mapProviders.keySet() ) {
            if ( mapProviders.get( strAddress ) == provider ) {
                mapProviders.remove( strAddress );
            }
        }
        mapProviders.remove( provider.getParameter( "address" ) );
        if ( logger.isDebugEnabled() ) {
            logger.debug( "Removing provider %s", provider.getProviderName() );
        }
        // Zero tells tearDownReceiver the receiver can be shut down.
        return mapProviders.size();
    }

    /**
     * This method handles incoming datagrams.
     */
    @Override
    protected void handleDatagram( DatagramPacket packet )
    throws Exception {
        
        // Ensure that the pcapDirectory gets created if it was removed.
        if ( !pcapDirectory.exists() ) {
            // Recreates the store if it was removed after initStorage; failure leaves
            // handleDatagram with an IOException.
            pcapDirectory.mkdirs();
            if ( !pcapDirectory.exists() ) {
                throw new IOException( "Could not create pcap storage directory: " + pcapFileStore );
            }
        }
        
        // Counted before the quota check, so dropped datagrams are included.
        synchronized ( counterLock ) {
            datagramsSeen++;
        }
        
        // Over quota the whole datagram is dropped, fragments included, and the warning is logged
        // for every datagram.
        if ( hasExceededDiskQuota() ) {
            logger.warn( pcapFileStore + " has exceed its disk quota of " + pcapMaxStorage + ".  PCAP files will not be created until disk space freed." );
            return;
        }
        
        // wrap data in a byte buffer for easier extraction of values
        ByteBuffer data = ByteBuffer.wrap( packet.getData(), 0, packet.getLength() );
        
        // read the DMI header
        DMIHeader dmiHeader = new DMIHeader( data );
        
        // read the BOPL header
        BOPLHeader boplHeader = new BOPLHeader( data );
        
        // Both headers are consumed by now: DMI 8 bytes, BOPL 12, so TLVs start at offset 20. All
        // fields are read big-endian, the ByteBuffer default.
        if ( logger.isDebugEnabled() ) {
            logger.debug( " - DMI Header: " + dmiHeader.toString() );
            logger.debug( " - BOPL Header: " + boplHeader.toString() );
        }
        
        // setup the PCAP file for writing
        long ct = System.currentTimeMillis();
        // One clock reading split into seconds and the millisecond remainder; e.g. 1700000000123
        // ms gives 1700000000 s and 123 ms. Every type 1 packet in this datagram gets this
        // timestamp.
        int epochSecs = ( int ) ( ct / 1000 );
        int epochMillis = ( int ) ( ct % 1000 );
        // One file per packet log ID; later datagrams with the same ID append to it.
        String fileName = pcapFileStore + boplHeader.getPacketLogID() + ".pcap";
        PCAPFile pcapFile = new PCAPFile( fileName );

        if ( pcapFile.exists() ) {
            pcapFile.append();
        } else {
            pcapFile.open();
            synchronized ( counterLock ) {
                filesCreated++;
            }
        }

        // The finally closes the file even when a truncated TLV throws BufferUnderflowException or
        // a Type parser throws IllegalArgumentException.
        try {
            // process TLVs until we are out of data
            while ( data.hasRemaining() ) {

                // read the TLV type
                switch ( data.getShort() ) {
                    // Each TLV begins with a 2-byte type; each handler must consume exactly its
                    // TLV, or the next type is read at the wrong offset.
                    case 1:
                        processTLVType1( data, pcapFile, epochSecs, epochMillis );
                        break;
                    case 2:
                        processTLVType2( data, pcapFile, boplHeader.getPacketLogID() );
                        break;
                    // Type 3 consumes all remaining bytes, so nothing after it is read.
                    case 3:
                        processTLVType3( data );
                        break;
                    default:
                        // unknown TLV types are ignored
                        break;
                }
            }
        } finally {
            // close the PCAP file
            pcapFile.close();
        }
    }

    /**
     * Handle TLV type 1. A complete packet of information.
     *
     * @param data Buffer to read from.
     * @param pcapFile PCAP file to write packet to.
     * @param epochSecs Timestamp to use for writing the packet.
     * @param epochMillis Timestamp to use for writing the packet.
     */
    void processTLVType1( ByteBuffer data, PCAPFile pcapFile, int epochSecs, int epochMillis )
    throws IOException {
        // read the TLV type 1 information
        Type1 tlvType1 = new Type1( data );

        // write the packet to PCAP
        pcapFile.writePacket( tlvType1.getPacket(), tlvType1.getPacketLength(), epochSecs, epochMillis );
        // Counts payload bytes only.
        synchronized ( counterLock ) {
            packetsWritten++;
            bytesWritten += tlvType1.getPacketLength();
        }

        if ( logger.isDebugEnabled() ) {
            logger.debug( " - TLV Header: " + tlvType1.toString() );
        }
    }

    /**
     * Handle TLV type 2.  A fragmented packet.
     *
     * @param data Buffer to read from.
     * @param pcapFile PCAP file to write packet to.
     * @param pcapID PCAP packetID number to compare TLVs to.
     */
    void processTLVType2( ByteBuffer data, PCAPFile pcapFile, long pcapID )
    throws IOException {

        // read the TLV values
        Type2 tlvType2 = new Type2( data );

        // if the fragment buffer isn't already working with this packetID, reset
        if ( fragmentBuffer.getId() != pcapID ) {
            // Fragments are appended in arrival order and the offset is not used. The buffer
            // persists across datagrams, so a packet may span several datagrams with the same log
            // ID; a new ID discards an unfinished packet.
            fragmentBuffer.reset();
            fragmentBuffer.setId( pcapID );
        }

        // add this fragment to the buffer
        try {
            fragmentBuffer.add( tlvType2.getFragment(), tlvType2.getFragmentLength() );
        } catch ( IllegalArgumentException e ) {
            // Discards the partial packet so the next fragment starts empty; the IOException ends
            // handleDatagram, which still closes the file.
            fragmentBuffer.reset();
            throw new IOException( "Fragmented packet " + pcapID + " exceeds maximum packet length", e );
        }

        if ( !tlvType2.hasMoreFragments() ) {
            // if there are no more fragments for this packet, write the PCAP
            pcapFile.writePacket( fragmentBuffer.getPacket(), fragmentBuffer.getPacketLength() );
            synchronized ( counterLock ) {
                packetsWritten++;
                bytesWritten += fragmentBuffer.getPacketLength();
            }
            // Reset sets the ID to 0, so a later fragment with the same log ID starts a new
            // packet.
            fragmentBuffer.reset();
        }

        if ( logger.isDebugEnabled() ) {
            logger.debug( " - TLV Header: " + tlvType2.toString() );
        }
    }

    /**
     * Handle TLV type 3.  An IDS signature log.
     *
     * @param data Buffer to read from.
     */
    void processTLVType3( ByteBuffer data ) {

        // read the header values
        Type3 tlvHeader = new Type3( data );

        if ( logger.isDebugEnabled() ) {
            logger.debug( " - TLV Header: " + tlvHeader.toString() );
        }
    }

    /**
     * The DMI Header.
     */
    protected class DMIHeader {
        private int signature = 0;
        public int getSignature() {
            return signature;
        }

        private int pduLength = 0;
        public int getPduLength() {
            return pduLength;
        }

        public DMIHeader() {
            // nothing to initialize
        }

        public DMIHeader( ByteBuffer data ) {
            set( data );
        }

        public void set( ByteBuffer data ) {
            // 8 bytes: signature then PDU length; both are only logged.
            signature = data.getInt();
            pduLength = data.getInt();
        }

        public String toString() {
            String out = Integer.toHexString( signature ) + " " + pduLength;
            return out;
        }
    }

    /**
     * The BOPL Header.
     */
    protected class BOPLHeader {
        private int constant = 0;
        public int getConstant() {
            return constant;
        }

        private int version = 0;
        public int getVersion() {
            return version;
        }

        private long packetLogID = 0;
        public long getPacketLogID() {
            return packetLogID;
        }

        public BOPLHeader() {
            // nothing to initialize
        }

        public BOPLHeader( ByteBuffer data ) {
            set( data );
        }

        public void set( ByteBuffer data ) {
            // Top 24 bits are the constant, low 8 bits the version; e.g. 0x12345601 gives constant
            // 0x123456 and version 1. The unsigned shift keeps the constant non-negative when the
            // top bit is set.
            int bopl = data.getInt();
            constant = ( bopl & 0xFFFFFF00 ) >>> 8;
            version = bopl & 0x000000FF;
            packetLogID = data.getLong();
        }

        public String toString() {
            String out = Integer.toHexString( constant ) + " " + version + " " + packetLogID;
            return out;
        }
    }

    /**
     * A TLV type 1 indicating a complete packet.
     */
    protected class Type1 {
        private final short type = 1;
        public short getType() {
            return type;
        }

        private short numBytes = 0;
        public short getNumBytes() {
            return numBytes;
        }

        private int numPackets = 0;
        public int getNumPackets() {
            return numPackets;
        }

        private int curPacket = 0;
        public int getCurPacket() {
            return curPacket;
        }

        private byte[] packet; // rest of the TLV packet
        public byte[] getPacket() {
            return packet;
        }

        private int packetLength = 0;
        public int getPacketLength() {
            return packetLength;
        }

        public Type1() {
            // nothing to initialize
        }

        public Type1( ByteBuffer data ) {
            set( data );
        }

        public void set( ByteBuffer data ) {
            // numBytes covers the 12 bytes of type, length and the two ints before the payload;
            // e.g. 112 leaves a 100-byte packet. As a signed short, values above 32767 read
            // negative and are rejected.
            numBytes = data.getShort();
            numPackets = data.getInt();
            curPacket = data.getInt();

            packetLength = numBytes - 12; // numbytes includes 12 bytes earlier in the TLV Header
            // Bounded by the bytes left in the datagram, so the copy cannot underflow.
            if ( packetLength < 0 || packetLength > data.remaining() ) {
                throw new IllegalArgumentException( "Invalid TLV type 1 length: " + numBytes );
            }
            packet = new byte[packetLength];
            data.get( packet, 0, packetLength );
        }

        public void dump() {
            String out = " - TLV Header: 1 " + numBytes + " " + numPackets + " " + curPacket + " ";
            System.out.println( out );
            String packet = new String( this.packet );
            System.out.print( "   " );
            for ( int i = 0; i < packet.length(); i++ ) {
                if ( i > 0 && ( i % 16 ) == 0 ) {
                    System.out.print( "\n   " );
                }
                if ( Character.isLetterOrDigit( packet.charAt( i ) ) ||
                     Character.isSpaceChar( packet.charAt( i ) ) ) {
                    System.out.print( packet.charAt( i ) );
                } else {
                    System.out.print( "." );
                }
            }
        }

        /**
         * Bytes are decoded with the platform charset; only characters 0x20 to 0x7E are shown,
         * others as dots, 16 per line.
         */
        public String toString() {
            String out = "1 " + numBytes + " " + numPackets + " " + curPacket;
            String packet = new String( this.packet );
            out += "\n   ";
            for ( int i = 0; i < packet.length(); i++ ) {
                if ( i > 0 && ( i % 16 ) == 0 ) {
                    out += "\n   ";
                }
                if ( packet.charAt( i ) < 0x7F && packet.charAt( i ) > 0x1F ) {
                    out += packet.charAt( i );
                } else {
                    out += ".";
                }
            }
            return out;
        }
    }

    /**
     * A TLV type 2 indicating a fragmented packet.
     */
    protected class Type2 {
        private final short type = 2;
        public short getType() {
            return type;
        }

        private short numBytes = 0;
        public short getNumBytes() {
            return numBytes;
        }

        private int numPackets = 0;
        public int getNumPackets() {
            return numPackets;
        }

        private int curPacket = 0;
        public int getCurPacket() {
            return curPacket;
        }

        private boolean moreFragments = true;
        public boolean hasMoreFragments() {
            return moreFragments;
        }

        private short offset = 0;
        public short getOffset() {
            return offset;
        }

        private short fragmentLength = 0;
        public short getFragmentLength() {
            return fragmentLength;
        }

        private byte[] fragment; // rest of the TLV packet
        public byte[] getFragment() {
            return fragment;
        }

        public Type2( ByteBuffer data ) {
            set( data );
        }

        public void set( ByteBuffer data ) {
            // After the type come 14 header bytes: length, two ints, flags and fragment length.
            numBytes = data.getShort();
            numPackets = data.getInt();
            curPacket = data.getInt();
            short flags = data.getShort();
            fragmentLength = data.getShort();

            // Flags follow the IPv4 flags/offset layout: 0x2000 is more-fragments, the low 13 bits
            // the offset; e.g. 0x2005 means more fragments at offset 5.
            if ( ( flags & 0x2000 ) == 0 ) {
                moreFragments = false;
            } else {
                moreFragments = true;
            }
            offset = ( short ) ( flags & 0x1FFF );

            // Negative lengths from the signed short are rejected, as are lengths past the
            // datagram.
            if ( fragmentLength < 0 || fragmentLength > data.remaining() ) {
                throw new IllegalArgumentException( "Invalid TLV type 2 fragment length: " + fragmentLength );
            }

            fragment = new byte[fragmentLength];
            data.get( fragment, 0, fragmentLength );
        }

        public String toString() {
            String out = "2 " + numBytes + " " + numPackets + " " + curPacket + " " + moreFragments + " " + offset + " " + fragmentLength;
            String fragment = new String( this.fragment );
            out += "\n   ";
            for ( int i = 0; i < fragment.length(); i++ ) {
                if ( i > 0 && ( i % 16 ) == 0 ) {
                    out += "\n   ";
                }
                if ( fragment.charAt( i ) < 0x7F && fragment.charAt( i ) > 0x1F ) {
                    out += fragment.charAt( i );
                } else {
                    out += ".";
                }
            }
            return out;
        }
    }

    /**
     * A TLV type 3 indicating a signature log.
     */
    protected class Type3 {
        private final short type = 3;
        public short getType() {
            return type;
        }

        private int timeStamp = 0;
        public int getTimeStamp() {
            return timeStamp;
        }

        private short ruleID = 0;
        public short getRuleID() {
            return ruleID;
        }

        private short triggerPacket = 0;
        public short getTriggerPacket() {
            return triggerPacket;
        }

        private int attackID = 0;
        private byte[] attackName; // variable size
        public int getAttackID() {
            return attackID;
        }

        public byte[] getAttackName() {
            return attackName;
        }

        public Type3( ByteBuffer data ) {
            // 12 fixed bytes, then the attack name takes everything left, so no TLV can follow a
            // type 3.
            timeStamp = data.getInt();
            ruleID = data.getShort();
            triggerPacket = data.getShort();

            attackID = data.getInt();
            attackName = new byte[ data.remaining() ];
            data.get( attackName );
        }

        public String toString() {
            String attackName = new String( this.attackName );
            String out = "3 " + timeStamp + " " + ruleID + " " + triggerPacket + " " + attackID + " " + attackName;
            return out;
        }
    }

    private boolean hasExceededDiskQuota() {
        // sizeOfDirectory walks the whole tree on every datagram; the limit itself is allowed,
        // only a larger size counts as exceeded.
        return FileUtils.sizeOfDirectory( pcapDirectory ) > pcapMaxStorage;
    }
    
    /**
     * Written by handleDatagram, read and reset through the MBean.
     */
    private volatile long datagramsSeen = 0;
    private volatile long filesCreated = 0;
    private volatile long packetsWritten = 0;
    private volatile long bytesWritten = 0;
    private final Object counterLock = new Object();

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#getPort()
     */
    @Override
    public int getPort() {
        return port;
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#getBufferSize()
     */
    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#getPcapFileStore()
     */
    @Override
    public String getPcapFileStore() {
        return pcapFileStore;
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#getPcapMaxStorage()
     */
    @Override
    public long getPcapMaxStorage() {
        return pcapMaxStorage;
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#getDatagramsSeen()
     */
    @Override
    public long getDatagramsSeen() {
        return datagramsSeen;
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#getPacketsWritten()
     */
    @Override
    public long getPacketsWritten() {
        return packetsWritten;
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#getFilesCreated()
     */
    @Override
    public long getFilesCreated() {
        return filesCreated;
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#getBytesWritten()
     */
    @Override
    public long getBytesWritten() {
        return bytesWritten;
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#getPcapFileStoreSize()
     */
    @Override
    public long getPcapFileStoreSize() {
        // Measured from disk on every read.
        return FileUtils.sizeOfDirectory( pcapDirectory );
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#resetDatagramsSeen()
     */
    @Override
    public void resetDatagramsSeen() {
        synchronized ( counterLock ) {
            datagramsSeen = 0;
        }
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#resetFilesCreated()
     */
    @Override
    public void resetFilesCreated() {
        synchronized ( counterLock ) {
            filesCreated = 0;
        }
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#resetPacketsWritten()
     */
    @Override
    public void resetPacketsWritten() {
        synchronized ( counterLock ) {
            packetsWritten = 0;
        }
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#resetBytesWritten()
     */
    @Override
    public void resetBytesWritten() {
        synchronized ( counterLock ) {
            bytesWritten = 0;
        }
    }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.pcapsyslog.SRXPcapReceiverMBean#resetAll()
     */
    @Override
    public void resetAll() {
        // Clears all four counters; the store size is live and has nothing to reset.
        synchronized ( counterLock ) {
            datagramsSeen = 0;
            filesCreated = 0;
            packetsWritten = 0;
            bytesWritten = 0;
        }
    }
}
