package com.ixnotor.semsources.sources.pcapsyslog;

import java.nio.ByteBuffer;

/**
 * Buffer that holds fragments of PCAP packets before they have been assembled.
 */
class FragmentBuffer {
    /**
     * Sized to 65535 bytes so one buffer can hold any fully assembled packet; add rejects a
     * fragment that would overflow it.
     */
    private ByteBuffer buffer = ByteBuffer.allocate( 65535 ); // max packet length is 65535 bytes
    private int length = 0;
    private long id;

    public FragmentBuffer() {
    }
    
    /** Clear buffer. */
    public void reset() {
        id = 0;
        buffer.clear();
        length = 0;
    }
    
    /** Add a fragment to the buffer.  Fragments must be added in order. */
    public void add( byte[] data, int length ) {
        // Rejects negative lengths, lengths past the source array, and any fragment that would
        // push the total past 65535; the buffer is left unchanged then.
        if ( length < 0 || length > data.length || length > buffer.remaining() ) {
            throw new IllegalArgumentException( "Fragment length " + length + " exceeds maximum packet length" );
        }
        buffer.put( data, 0, length );
        this.length += length;
    }
    
    public long getId() {
        return id;
    }
    
    public void setId( long id ) {
        this.id = id;
    }
    
    /** Get the assembled packet. */
    public byte[] getPacket() {
        // Returns the whole backing array; only the first getPacketLength() bytes belong to the
        // packet.
        return buffer.array();
    }
    
    /** Get the length of the assembled packet. */
    public int getPacketLength() {
        return buffer.position();
    }
}
