/*
 * Decodes a full host profile block and exposes it as named parameters. read lets the base class
 * consume the shared part. It then takes from the cursor, in fixed order, the host address,
 * fixed-width unsigned numbers, a 16-byte fingerprint, and a series of nested list and string
 * blocks built by RNADataBlockFactory. The two protocol lists are tagged as network or transport
 * right after they are read. collectParameters only copies the stored values into an
 * IParameterMap, so it needs a completed read first.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class FullHostProfileDataBlock extends RNADataBlockBase
{
    private IPAddress hostAddress;
    private short hops;
    private long osConfidence;
    /**
     * The array is allocated once at 16 bytes. Every read fills this same array, and
     * getFingerprint returns it directly, so callers share it with the block and a later read
     * overwrites what they hold.
     */
    private byte[] fingerprint = new byte[16];
    /**
     * The list fields keep whole nested blocks rather than values taken out of them, so
     * collectParameters can add each one as a child element with its own items.
     */
    private ListDataBlock tcpServices;
    private ListDataBlock udpServices;
    private ListDataBlock hostNetworkProtocols;
    private ListDataBlock hostTransportProtocols;
    private ListDataBlock hostMACAddresses;
    private long lastSeenTimestamp;
    private long hostType;
    /**
     * Unsigned wire values sit in wider signed types so none reads as negative. Two-byte values go
     * in int, four-byte values in long, and one-byte values in short; for example, a VLAN id of
     * 65535 stays 65535 instead of becoming -1.
     */
    private int businessCriticality;
    private int vlanId;
    private short vlanType;
    private short vlanPriority;
    private GenericListDataBlock clientApplications;
    private String netbiosName;
    private String notes;
    private GenericListDataBlock hostVulnerabilitiesRNA;
    private GenericListDataBlock hostVulnerabilitiesNessus;
    private ListDataBlock attributes;
    
    public RNADataBlockType getDataBlockType()
    {
        return RNADataBlockType.FULL_HOST_PROFILE;
    }
    
    /**
     * Returns the bytes consumed, as the change in the cursor's running total, so the figure
     * includes the base-class part and every nested block. The sequence must match the stream
     * exactly, because each nested block takes as many bytes as it needs and everything after it
     * starts from there.
     */
    public long read(DataStreamCursor cursor) throws Exception
    {
        // Captured before super.read so that the base-class bytes are counted in the result.
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        
        // Host address: IPv4 or IPv6
        hostAddress = new IPAddress();
        hostAddress.read(cursor);
        hostAddress.setDisplayName("hostAddress");
        
        // Unsigned byte hops
        hops = cursor.readUnsignedByte();
        
        // Unsigned int os confidence
        osConfidence = cursor.readUnsignedInt();
        
        // Unsigned byte array fingerprint
        cursor.read(fingerprint);
        
        // ListDataBlock TCP services
        tcpServices = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        tcpServices.setDisplayName("tcpServices");
        
        // ListDataBlock UDP services
        udpServices = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        udpServices.setDisplayName("udpServices");
        
        // ListDataBlock Network protocols
        hostNetworkProtocols = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        hostNetworkProtocols.setDisplayName("hostNetworkProtocols");
        // Every item in this list must be a ProtocolDataBlock, or the cast throws. The network tag
        // comes from which list the item arrived in, so the parent sets it after the list is read;
        // an empty list leaves nothing to tag.
        for (IRNADataBlock data : hostNetworkProtocols.getItems())
        {
            ((ProtocolDataBlock)data).setProtocolDataBlockType(ProtocolDataBlock.ProtocolDataBlockType.PROTOCOL_DATA_BLOCK_TYPE_NETWORK);
        }
        
        // ListDataBlock Transport protocols
        hostTransportProtocols = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        hostTransportProtocols.setDisplayName("hostTransportProtocols");
        // Runs the same pass over the transport list, marking its items as transport protocols,
        // again only after the whole list has been read.
        for (IRNADataBlock data : hostTransportProtocols.getItems())
        {
            ((ProtocolDataBlock)data).setProtocolDataBlockType(ProtocolDataBlock.ProtocolDataBlockType.PROTOCOL_DATA_BLOCK_TYPE_TRANSPORT);
        }
        
        // ListDataBlock MAC addresses
        hostMACAddresses = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        hostMACAddresses.setDisplayName("hostMACAddresses");
        
        // Unsigned int last seen timestamp
        lastSeenTimestamp = cursor.readUnsignedInt();
        
        // Unsigned int host type
        hostType = cursor.readUnsignedInt();
        
        // Unsigned short business criticality
        businessCriticality = cursor.readUnsignedShort();
        
        // Unsigned short vlan id
        vlanId = cursor.readUnsignedShort();
        
        // Unsigned byte vlan type
        vlanType = cursor.readUnsignedByte();
        
        // Unsigned byte vlan priority
        vlanPriority = cursor.readUnsignedByte();
        
        // GenericListDataBlock client applications
        clientApplications = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        clientApplications.setDisplayName("clientApplications");
        
        // StringDataBlock netbios name
        StringDataBlock stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        netbiosName = stringData.getString();
        
        // StringDataBlock notes
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        notes = stringData.getString();
        
        // GenericListDataBlock host vulnerabilities rna
        hostVulnerabilitiesRNA = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        hostVulnerabilitiesRNA.setDisplayName("hostVulnerabilitiesRNA");
        
        // GenericListDataBlock host vulnerabilities nessus
        hostVulnerabilitiesNessus = (GenericListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        hostVulnerabilitiesNessus.setDisplayName("hostVulnerabilitiesNessus");
        
        // ListDataBlock attributes
        attributes = (ListDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        attributes.setDisplayName("attributes");
        
        // For example, a total of 500 before and 740 after returns 240. That covers the header
        // part, the fixed fields and all nested lists and strings.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }
    
    /**
     * Call after read; before it, the object fields are null and the numbers zero. Base-class
     * parameters go in first. The fingerprint bytes and the business criticality value are added
     * as references to the fingerprint and criticality metadata record types, not as plain values.
     */
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
    {
        super.collectParameters(parameters);
        
        parameters.addChildElement("hostAddress", hostAddress);
        parameters.addShort("hops", hops);
        parameters.addLong("osConfidence", osConfidence);
        parameters.addReference("fingerprint", fingerprint, DataMessageRecordType.RNA_FINGERPRINT_METADATA);
        parameters.addChildElement("tcpServices", tcpServices);
        parameters.addChildElement("udpServices", udpServices);
        parameters.addChildElement("hostNetworkProtocols", hostNetworkProtocols);
        parameters.addChildElement("hostTransportProtocols", hostTransportProtocols);
        parameters.addChildElement("hostMACAddresses", hostMACAddresses);
        parameters.addLong("lastSeenTimestamp", lastSeenTimestamp);
        parameters.addLong("hostType", hostType);
        parameters.addReference("businessCriticality", businessCriticality, DataMessageRecordType.RNA_CRITICALITY_METADATA);
        parameters.addInteger("vlanId", vlanId);
        parameters.addShort("vlanType", vlanType);
        parameters.addShort("vlanPriority", vlanPriority);
        parameters.addChildElement("clientApplications", clientApplications);
        parameters.addString("netbiosName", netbiosName);
        parameters.addString("notes", notes);
        parameters.addChildElement("hostVulnerabilitiesRNA", hostVulnerabilitiesRNA);
        parameters.addChildElement("hostVulnerabilitiesNessus", hostVulnerabilitiesNessus);
        parameters.addChildElement("attributes", attributes);
    }
    
    public IPAddress getHostAddress()
    {
        return hostAddress;
    }
    
    public short getHops()
    {
        return hops;
    }
    
    public long getOsConfidence()
    {
        return osConfidence;
    }
    
    /**
     * Returns the internal array itself, not a copy, so changes made to it change this block's
     * fingerprint.
     */
    public byte[] getFingerprint()
    {
        return fingerprint;
    }
    
    public ListDataBlock getTcpServices()
    {
        return tcpServices;
    }
    
    public ListDataBlock getUdpServices()
    {
        return udpServices;
    }
    
    public ListDataBlock getHostNetworkProtocols()
    {
        return hostNetworkProtocols;
    }
    
    public ListDataBlock getHostTransportProtocols()
    {
        return hostTransportProtocols;
    }
    
    public ListDataBlock getHostMACAddresses()
    {
        return hostMACAddresses;
    }
    
    public long getLastSeenTimestamp()
    {
        return lastSeenTimestamp;
    }
    
    public long getHostType()
    {
        return hostType;
    }
    
    public int getBusinessCriticality()
    {
        return businessCriticality;
    }
    
    public int getVlanId()
    {
        return vlanId;
    }
    
    public short getVlanType()
    {
        return vlanType;
    }
    
    public short getVlanPriority()
    {
        return vlanPriority;
    }
    
    public GenericListDataBlock getClientApplications()
    {
        return clientApplications;
    }
    
    public String getNetbiosName()
    {
        return netbiosName;
    }
    
    public String getNotes()
    {
        return notes;
    }
    
    public GenericListDataBlock getHostVulnerabilitiesRNA()
    {
        return hostVulnerabilitiesRNA;
    }
    
    public GenericListDataBlock getHostVulnerabilitiesNessus()
    {
        return hostVulnerabilitiesNessus;
    }
    
    public ListDataBlock getAttributes()
    {
        return attributes;
    }
}
