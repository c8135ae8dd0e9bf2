package com.ixnotor.semsources.sources.SNMP;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.semsources.sources.base.status.IProviderSystemStatus;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Listens for SNMP traffic on a single port and hands each PDU to the
 * provider configured for its source address.
 */
public class SNMPResponder implements CommandResponder
{
  private ILogger logger = null;

  private Snmp snmp = null;
  
  private int nSNMPPort = 0;
  
  private Map<String, SNMPProvider> mapProviders  = new ConcurrentHashMap<String, SNMPProvider>();
  
  private static final ArrayList<String> MACADDRESS_OID_LIST  = new ArrayList<String>(); 
  
  private static final String CISCO_OID_PREFIX_1   = "1.3.6.1.4.1.9.9.";
  private static final String CISCO_OID_PREFIX_2   = "1.3.6.1.4.1.14179.";
  
  // Values of OctetString bindings whose OID starts with one of these identifiers are written
  // to the payload in their string (hex) form; all other OctetString values are written as raw
  // bytes with tabs replaced by blanks.
  static {
    MACADDRESS_OID_LIST.add( CISCO_OID_PREFIX_1 + "599.1.3.1.1.1" );
    MACADDRESS_OID_LIST.add( CISCO_OID_PREFIX_1 + "599.1.3.1.1.8" );
    MACADDRESS_OID_LIST.add( CISCO_OID_PREFIX_1 + "615.1.2.12" );
    
    // Cisco WLAN Controllers also have ASCII-based MAC Address
    MACADDRESS_OID_LIST.add( CISCO_OID_PREFIX_2 + "2.2.1.1.1" );
  }
  
  /**
   * Constructor
   */
  public SNMPResponder()
  {
    LoggerFactory.initLoggers();
    logger = LoggerFactory.getLogger(this.getClass());
  }
  
  /**
   * Initialize the object.
   * @param _nSNMPPort  The Port to listen on.
   * @throws Exception If port failure occurs.
   */
  public void initialize(int _nSNMPPort) throws Exception
  {
    nSNMPPort = _nSNMPPort;
  }
  
  /**
   * Configures and starts servicing requests
   */
  private void setup(IProviderSystemStatus systemStatus)
  {
    try
    {
      /* The TransportMapping object dispatches an incoming
       * SNMP message to a PDU DISPATCHER that optains the decoded 
       * PDU from this TRANSPORT MAPPING object.
      */
      UdpAddress targetAddress = new UdpAddress(nSNMPPort);
      DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(targetAddress);
      if (snmp != null)
      {
        /* 
         * re-initialization, shutdown anything currently listening 
         */
        shutdown();
      }
      systemStatus.addStatus(StatusType.INFO, "Responder for port " + Integer.toString(nSNMPPort) + " setting configuration parameters");
      /*
       * SNMP MESSAGE DISPATCHER (Snmp): Dispatches an incoming SNMP
       * message to a PDU DISPATCHER that optains the decoded PDU from
       * this TRANSPORT MAPPING object. Transport Mapping: Adopts
       * asynchronous stream-based transport protocols such as TCP
       * and asynchronous message-based transport protocols such as
       * UDP to the specific needs of the Message Dispatcher.
       * Message Dispatcher: Receives messages from and dispatches
       * messages to the transport mappings. Possible interface would be
       * msgDispatcher.addCommandResponder(msgReceiver)
       */
      transport.setReceiveBufferSize(100000);
      transport.setSocketTimeout(0);
      snmp = new Snmp(transport);
      snmp.addCommandResponder(this);
      snmp.listen();
      systemStatus.addStatus(StatusType.INFO, "Responder for port " + Integer.toString(nSNMPPort) + " now listening");
      if(logger.isDebugEnabled()) logger.debug("SNMPResponder for port %d starting up.", nSNMPPort);
    }
    catch (Exception _e)
    {
      systemStatus.addStatus(StatusType.ERROR, "Responder for port " + Integer.toString(nSNMPPort) + " failed to listen on port.");
      logger.error("SNMPResponder for port %d failed to listen on port.", nSNMPPort, _e);
      if (snmp != null)
      {
        shutdown();
      }
    }
  }
  
  /**
   * Destroys the responder objects.
   */
  public synchronized void shutdown()
  {
    try{
      snmp.close();
    }catch(Exception e){
      // IGNORING
    }finally {
      snmp = null;
    }
    if(logger.isDebugEnabled()) logger.debug("SNMPResponder for port %d shut down.", nSNMPPort);
  }
  
  /**
   * Adds new SNMPProvider for this responder.
   * @param _provider provider reference to provider
   */
  public synchronized int addProvider(SNMPProvider _provider)
  {
    boolean bNeedStartup = (snmp == null);
    
    String strAddresses = _provider.getParameter("address");
    String[] arrAddresses = strAddresses.split(",");
    for (String strAddress : arrAddresses) {
      mapProviders.put(strAddress.trim(), _provider);
    }
    // Start listening if the responder is not listening yet.
    try{
      if (logger.isDebugEnabled()) logger.debug("Adding provider %s...",
                                                _provider.getProviderName()
                                                );
      if(bNeedStartup){
        setup(_provider.getSystemStatus());
      }
      if (logger.isDebugEnabled()) logger.debug("Provider %s added successfully.",
                                                _provider.getProviderName()
                                                );
    }catch(Exception e){
      if (logger.isDebugEnabled()) logger.debug("Failed to add provider %s.",
                                                _provider.getProviderName(),
                                                e
                                                );
    }
    return mapProviders.size();
  }
  
  /**
   * Removes SNMPProvider from this responder.
   * @param _provider provider reference to provider
   */
  public synchronized int removeProvider(SNMPProvider _provider)
  {
    // Remove the provider associated with my listening address
    for (String strAddress : mapProviders.keySet()) {
      if (mapProviders.get(strAddress) == _provider) {
        mapProviders.remove(strAddress);
      }
    }
    try{
      if (logger.isDebugEnabled()) logger.debug("Removing provider %s...",
                                                _provider.getProviderName()
                                                );
      // Remove provider, if none there, shut down.
      if(mapProviders.size() == 0){
        shutdown();
      }
      
      if (logger.isDebugEnabled()) logger.debug("Provider %s removed successfully.",
                                                _provider.getProviderName()
                                                );
    }catch(Exception e){
      if (logger.isDebugEnabled()) logger.debug("Failed to remove provider %s.",
                                                _provider.getProviderName(),
                                                e
                                                );
    }
    return mapProviders.size();
  }
  
  /**
   * {@inheritDoc}
   */
  public synchronized void processPdu(CommandResponderEvent e)
  {
    PDU command = null;
    ByteArrayOutputStream payloadStream = new ByteArrayOutputStream();
    String src = "";
    SNMPProvider currentProvider = null;

    Address source = e.getPeerAddress();
    src = addressToString(source);
    if(logger.isDebugEnabled()) logger.debug("Processing pdu from source %s...", src);
    try{
      if(!mapProviders.containsKey(src)){
        throw new SNMPException("Received PDU for unrecognized address.", src, "Not configured to handle traffic from this address.");
      }
      currentProvider = mapProviders.get(src);
      if(logger.isDebugEnabled()) logger.debug("Found source address %s for provider %s.", src, currentProvider.getProviderName());
      
      if(e.getMessageProcessingModel() != 3){
        // v1/v2c: the community string of the message must match the configured one.
        String strCommunity = currentProvider.getParameter(ISnmpConfigKeys.COMMUNITY_STRING);
        if(strCommunity != null && strCommunity.length() > 0
            && !Arrays.equals(strCommunity.getBytes(), e.getSecurityName())){
          throw new SNMPException("Received PDU with unexpected community string.", src, "Community string does not match the configuration for this address.");
        }
      }
      
      command = e.getPDU();
      e.setProcessed(true);
      
      if(e.getMessageProcessingModel() == 3){
        // Call getBulk() so everything is caught up and dispatched to the
        // response listener.
        if(logger.isDebugEnabled()) logger.debug("v3 trap received for provider %s.", currentProvider.getProviderName());
        UserTarget target = new UserTarget();
        target.setAddress(source);
        target.setVersion(SnmpConstants.version3);
        target.setSecurityName( new OctetString(currentProvider.getUser()));
        target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
        target.setSecurityModel(SecurityModel.SECURITY_MODEL_USM);
        snmp.getBulk(command, target, null, currentProvider);
        snmp.cancel(command, currentProvider);
      }

      boolean includeOIDs = currentProvider.isIncludeOIDs();
      
      for ( int i = 0; i < command.size(); i++ )
      {
        VariableBinding varBinding = command.get(i);
        Variable var = varBinding.getVariable();
        
        if(includeOIDs){
          // write key (just the raw OID)
          byte[] oidBytes = varBinding.getOid().toString().getBytes();
          payloadStream.write( oidBytes, 0, oidBytes.length );

          // equal delimiter
          payloadStream.write('=');
        }
 
        // write value
        boolean payloadWritten = false;
        if( var instanceof OctetString ){
          for(String currentOID : MACADDRESS_OID_LIST){
              if(varBinding.getOid().toString().startsWith( currentOID )){
                if(logger.isDebugEnabled())
                    logger.debug("OID: [" + varBinding.getOid().toString() + "] will be preserved as hex and written to payload");
                payloadStream.write(((OctetString) var).toString().getBytes());
                payloadWritten = true;
                break;
              }
          }
          
          if(!payloadWritten){
            byte[] octetBytes = ((OctetString) var).getValue();
            
            for ( int j = 0; j < octetBytes.length; j++ ){
                if(octetBytes[j] == (byte)'\t'){
                  byte BLANKS[] = {(byte)' ',(byte)' ',(byte)' ',(byte)' '};
                  payloadStream.write(BLANKS, 0, BLANKS.length);
                }else{
                  payloadStream.write( octetBytes[j]);
                }
            }
          }
        }else{
          byte[] varBytes = var.toString().getBytes();
          payloadStream.write( varBytes, 0, varBytes.length );
        }
        
        // field delimiter
        payloadStream.write( '\t' );
      }
    }
    catch(SNMPException se){
      logger.error("Could not decrypt SNMP data from misconfigured or unknown address: %s", se.getAddress());
      if(logger.isDebugEnabled()) logger.debug("Could not decrypt SNMP data:", se);
    }
    catch ( Exception pe )
    {
      if(currentProvider != null)
        currentProvider.getSystemStatus().addStatus(StatusType.ERROR,
          "Could not decrypt data from known address " + src + ". Is it properly configured?");
      logger.error("Could not decrypt SNMP data from address %s.", src);
      if(logger.isDebugEnabled()) logger.debug("Could not decrypt SNMP data:", pe);
    }
    if ( command != null ) {
      try {
        currentProvider.postEvent(payloadStream.toByteArray(), InetAddress.getByName( src ));
      } catch ( Exception ex ) {
        logger.error("Did not post SNMP payload properly.");
        if(logger.isDebugEnabled()) logger.debug("Did not post SNMP payload properly.", ex);
      }
    }
  }

  /**
   * Overly exciting method to convert an SNMP4J address object to a string.
   * @param _addr address to turn to a string
   * @return string representation of _addr
   */
  private static String addressToString(Address _addr)
  {
    String addr = _addr.toString(); // e.g. 127.0.0.1/162
    int colon = addr.indexOf('/');  // strip the port part
    addr = addr.substring(0, colon);
    return addr;
  }
  
  
}
