/*
 * Decodes one flow statistics block from the event stream and turns it into named parameters. read
 * first lets the base class consume its shared part. It then takes each field from the
 * DataStreamCursor in a fixed wire order: three addresses, a run of fixed-width unsigned numbers,
 * and three nested string blocks built by RNADataBlockFactory. collectParameters only copies the
 * stored fields into an IParameterMap, so it needs a completed read first. The getters expose the
 * same stored state.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record.datablock;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.DataMessageRecordType;
import com.ixnotor.semsources.sources.estreamer.message.misc.IPAddress;
import com.ixnotor.semsources.sources.estreamer.util.IParameterMap;

public class FlowStatisticsDataBlock extends RNADataBlockBase
{
    private IPAddress initiatorAddress;
    private IPAddress responderAddress;
    /**
     * Unsigned wire values are kept in the next wider signed type so that none turns negative:
     * 16-bit ports go in int, 32-bit counts and timestamps in long, and 8-bit codes in short. For
     * example, a packet count of 4294967295 fits a long but would read as -1 in an int.
     */
    private int initiatorPort;
    private int responderPort;
    private long firstPacketTimestamp;
    private long lastPacketTimestamp;
    private short flowType;
    private IPAddress sourceDeviceAddress;
    private short tcpFlags;
    private long packetsSent;
    private long packetsReceived;
    private long bytesSent;
    private long bytesReceived;
    private short protocol;
    private long serviceId;
    private long clientApplicationTypeId;
    private long clientApplicationId;
    private String clientApplicationVersion;
    private String clientApplicationURL;
    private String domainName;
    
    public RNADataBlockType getDataBlockType()
    {
        return RNADataBlockType.FLOW_STATISTICS;
    }
    
    /**
     * Returns the number of bytes consumed, measured as the change in the cursor's running total,
     * so the figure covers the base-class part and every nested string block. Each step relies on
     * the one before leaving the cursor at the right offset, so moving, adding or dropping any
     * read shifts every later field.
     */
    public long read(DataStreamCursor cursor) throws Exception
    {
        // Taken before super.read so that the base-class bytes count toward the returned size.
        long bytesReadStart = cursor.getBytesReadTotal();
        super.read(cursor);
        
        // Init address: IPv4 or IPv6
        initiatorAddress = new IPAddress();
        // IPAddress.read decodes the address, and the port reads that follow start wherever that
        // call leaves the cursor.
        initiatorAddress.read(cursor);
        initiatorAddress.setDisplayName("initiatorAddress");
        
        // Resp address: IPv4 or IPv6
        responderAddress = new IPAddress();
        responderAddress.read(cursor);
        responderAddress.setDisplayName("responderAddress");
        
        // Unsigned short init port
        initiatorPort = cursor.readUnsignedShort();
        
        // Unsigned short resp port
        responderPort = cursor.readUnsignedShort();
        
        // Unsigned int first packet timestamp
        firstPacketTimestamp = cursor.readUnsignedInt();
        
        // Unsigned int last packet timestamp
        lastPacketTimestamp = cursor.readUnsignedInt();
        
        // Unsigned byte flow type
        flowType = cursor.readUnsignedByte();
        
        // Source device address: IPv4 or IPv6
        sourceDeviceAddress = new IPAddress();
        sourceDeviceAddress.read(cursor);
        sourceDeviceAddress.setDisplayName("sourceDeviceAddress");
        
        // Unsigned byte tcp flags
        tcpFlags = cursor.readUnsignedByte();
        
        // Unsigned int packets sent
        packetsSent = cursor.readUnsignedInt();
        
        // Unsigned int packets received
        packetsReceived = cursor.readUnsignedInt();
        
        // Unsigned int bytes sent
        bytesSent = cursor.readUnsignedInt();
        
        // Unsigned int bytes received
        bytesReceived = cursor.readUnsignedInt();
        
        // Unsigned byte protocol
        protocol = cursor.readUnsignedByte();
        
        // Unsigned int service id
        serviceId = cursor.readUnsignedInt();
        
        // Unsigned int client application type id
        clientApplicationTypeId = cursor.readUnsignedInt();
        
        // Unsigned int client application id
        clientApplicationId = cursor.readUnsignedInt();
        
        // Client application version
        StringDataBlock stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        // Only the text is kept, and the wrapper block is dropped once its string is copied out.
        clientApplicationVersion = stringData.getString();
        
        // Client application URL
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        clientApplicationURL = stringData.getString();
        
        // Domain name
        stringData = (StringDataBlock)RNADataBlockFactory.createDataBlock(cursor);
        domainName = stringData.getString();
        
        // For example, a total of 100 before and 180 after gives 80, the full size of this block
        // including its header part and nested strings.
        return cursor.getBytesReadTotal() - bytesReadStart;
    }
    
    /**
     * Call only after read; before that the address and string fields are null and the numbers are
     * zero. Base-class parameters go in first, then this block's fields in wire order.
     */
    public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException
    {
        super.collectParameters(parameters);
        
        // Addresses are added as child elements, so each keeps its own structure instead of
        // becoming one flat value.
        parameters.addChildElement("initiatorAddress", initiatorAddress);
        parameters.addChildElement("responderAddress", responderAddress);
        parameters.addInteger("initiatorPort", initiatorPort);
        parameters.addInteger("responderPort", responderPort);
        parameters.addLong("firstPacketTimestamp", firstPacketTimestamp);
        parameters.addLong("lastPacketTimestamp", lastPacketTimestamp);
        parameters.addShort("flowType", flowType);
        parameters.addChildElement("sourceDeviceAddress", sourceDeviceAddress);
        parameters.addShort("tcpFlags", tcpFlags);
        parameters.addLong("packetsSent", packetsSent);
        parameters.addLong("packetsReceived", packetsReceived);
        parameters.addLong("bytesSent", bytesSent);
        parameters.addLong("bytesReceived", bytesReceived);
        parameters.addShort("protocol", protocol);
        // The three ids are added with addReference together with the metadata record type each
        // one points to, not as plain numbers.
        parameters.addReference("service", serviceId, DataMessageRecordType.RNA_SERVICE_METADATA);
        parameters.addReference("clientApplicationType", clientApplicationTypeId, DataMessageRecordType.RNA_CLIENT_APPLICATION_TYPE_METADATA);
        parameters.addReference("clientApplication", clientApplicationId, DataMessageRecordType.RNA_CLIENT_APPLICATION_METADATA);
        parameters.addString("clientApplicationVersion", clientApplicationVersion);
        parameters.addString("clientApplicationURL", clientApplicationURL);
        parameters.addString("domainName", domainName);
    }
    
    /**
     * Each IPAddress getter returns the same object that read created, so a change made through it
     * also changes what collectParameters reports.
     */
    public IPAddress getInitiatorAddress()
    {
        return initiatorAddress;
    }
    
    public IPAddress getResponderAddress()
    {
        return responderAddress;
    }
    
    public int getInitiatorPort()
    {
        return initiatorPort;
    }
    
    public int getResponderPort()
    {
        return responderPort;
    }
    
    public long getFirstPacketTimestamp()
    {
        return firstPacketTimestamp;
    }
    
    public long getLastPacketTimestamp()
    {
        return lastPacketTimestamp;
    }
    
    public short getFlowType()
    {
        return flowType;
    }
    
    public IPAddress getSourceDeviceAddress()
    {
        return sourceDeviceAddress;
    }
    
    public short getTcpFlags()
    {
        return tcpFlags;
    }
    
    public long getPacketsSent()
    {
        return packetsSent;
    }
    
    public long getPacketsReceived()
    {
        return packetsReceived;
    }
    
    public long getBytesSent()
    {
        return bytesSent;
    }
    
    public long getBytesReceived()
    {
        return bytesReceived;
    }
    
    public short getProtocol()
    {
        return protocol;
    }
    
    public long getServiceId()
    {
        return serviceId;
    }
    
    public long getClientApplicationTypeId()
    {
        return clientApplicationTypeId;
    }
    
    public long getClientApplicationId()
    {
        return clientApplicationId;
    }
    
    public String getClientApplicationVersion()
    {
        return clientApplicationVersion;
    }
    
    public String getClientApplicationURL()
    {
        return clientApplicationURL;
    }
    
    public String getDomainName()
    {
        return domainName;
    }
}
