/*
 * Configures one SNMP source from its parameters and attaches it to an SNMPResponder that is
 * shared by every provider on the same port. preExecuteConfigure reads and defaults the user,
 * protocols, passwords, listen port and OID flag, then calls setupResponder. setupResponder
 * registers a USM user in SNMPCore and adds this provider to the responder. postExecuteCleanup
 * calls tearDownResponder, which detaches the provider and closes the responder once none of its
 * addresses remain mapped. The static port map and lock are shared by all instances, so setup and
 * teardown on a port run one at a time.
 */
package com.ixnotor.semsources.sources.SNMP;

import com.ixnotor.frameworks.logging.NotificationMessages;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.util.SNMPCore;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 * ResponseListener lets this provider be passed as the listener in the responder's v3 getBulk and
 * cancel calls; onResponse ignores the result.
 */
public class SNMPProvider extends SourceProvider implements ResponseListener, ISnmpConfigKeys
{
  /**
   * Map of port -> SNMPResponder.
   */
  private static Map<Integer,SNMPResponder> mapPortToResponder    = new ConcurrentHashMap<Integer,SNMPResponder>();
  /**
   * Lock used when adding/removing providers from responder queue.
   */
  private static ReentrantLock              lkResponder           = new ReentrantLock();
  /**
   * Displayable text for the protocol used by this source type.
   */
  private static final String               DISPLAY_TEXT   = "SNMP";

  /**
   * Also the key into mapPortToResponder, so it must hold the same value in setupResponder and
   * tearDownResponder.
   */
  private int     nSNMPPort     = 0;
  
  // V3 Params
  private String  strUser           = "";
  private String  strAuthProto      = "";
  private String  strAuthPassword   = "";
  private String  strDecryptProto   = "";
  private String  strDecryptPassword= "";
  
  /**
   * When true, SNMPResponder writes each binding as OID=value instead of the value alone.
   */
  private boolean includeOIDs         = false;
  
  @Override
  public String getDisplayText()
  {
    return DISPLAY_TEXT;
  }
  
  @Override
  protected void preExecuteConfigure() throws Exception
  {
    // This name becomes both the USM user key and the security name the responder uses for v3
    // targets.
    strUser           = getParameter( "user" );
    
    if ( strUser == null || strUser.equals( "" ) )
      strUser = "Public";

    // setupResponder treats any value other than SHA as MD5, so the default only makes the stored
    // text explicit.
    strAuthProto = getParameter("authenticationProtocol");
    
    if(strAuthProto == null || strAuthProto.equals("")){
      strAuthProto = "MD5";
    }
    
    strAuthPassword = getParameter("authenticationPassword");
    // In setupResponder, any value other than AES128, AES192 or AES256 selects DES.
    strDecryptProto = getParameter("decryptionProtocol");
    
    if(strDecryptProto == null || strDecryptProto.equals("")){
      strDecryptProto = "DES";
    }
    
    strDecryptPassword = getParameter("decryptionPassword");
    
    // Tries the camel-case key first, then the upper-case one; a null or non-numeric result makes
    // parseInt throw NumberFormatException, which falls back to 162.
    String strListenPort = getParameter(LISTEN_PORT);
    if (strListenPort == null || strListenPort.equals("")) 
        strListenPort = getParameter("LISTEN_PORT");
    try
    {
        nSNMPPort = Integer.parseInt(strListenPort);
    }
    catch (NumberFormatException e)
    {
        getLogger().warn(NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                "Somehow an SNMP config was created with no listen port. Defaulting to port 162.");
        nSNMPPort = 162;
    }
    
    // check to ensure the password is >= 8 chars in length.
    if(strAuthPassword == null || strAuthPassword.length() == 0){
        // Empty and too-short passwords both get the default; the warning is logged only for
        // SNMPv3 devices.
        strAuthPassword = "ixnotor-admin";
        if ( getProtocol() == DeviceProtocol.SNMPv3 )
          getLogger().warn( NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID, "No SNMP authentication password was specified, using default." );
    }
    else if(strAuthPassword.length() < 8){
        // Example: a 7-character password such as "secret1" is replaced here.
        strAuthPassword = "ixnotor-admin";
        if ( getProtocol() == DeviceProtocol.SNMPv3 )
          getLogger().warn( NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID, "SNMP authentication password was specified but was shorter than 8 characters, using default instead." );
    }
    
    if(strDecryptPassword == null || strDecryptPassword.length() == 0){
        strDecryptPassword = "ixnotor-admin";
        if ( getProtocol() == DeviceProtocol.SNMPv3 )
          getLogger().warn( NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID, "No SNMP decryption password was specified, using default." );
    }
    else if(strDecryptPassword.length() < 8){
        strDecryptPassword = "ixnotor-admin";
        if ( getProtocol() == DeviceProtocol.SNMPv3 )
          getLogger().warn( NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID, "SNMP decryption password was specified but was shorter than 8 characters, using default instead." );
    }
    
    String includeOIDsString = getParameter(INCLUDE_OIDS);
    try{
      // Yields false for null or for any text other than "true", with case ignored.
      includeOIDs = Boolean.parseBoolean(includeOIDsString);
    }catch (Exception e){
      getLogger().warn( "unable to parse boolean from [%s] value: [%s] Defaulting to false",INCLUDE_OIDS, includeOIDsString );
    }
    
    // Runs last so the responder and USM entry see the final port, user and password values.
    setupResponder();
  }
  
  @Override
  protected void postExecuteCleanup() throws Exception
  {
    tearDownResponder();
  }
  
  /**
   * Setup and start main responder
   */
  public void setupResponder()
  {
    SNMPResponder responder = null;
    
    try
    {
      // Holding the static lock makes the check-then-create on the port map atomic, so two
      // providers configured for one port share a single responder.
      lkResponder.lock();
      getSystemStatus().addStatus( StatusType.INFO, "Initializing responder for port " + Integer.toString( nSNMPPort ) );
      
      if ( mapPortToResponder.containsKey( nSNMPPort ) )
      {
        // A responder objects responds to a single port.  If other providers exist for this
        // port/protocol, assign a reference and notify the original initiator.
        responder = mapPortToResponder.get( nSNMPPort );
        getSystemStatus().addStatus( StatusType.INFO, "Using an already initialized responder on port " + Integer.toString( nSNMPPort ) );
      }
      else
      {
        responder = new SNMPResponder();
        // initialize only records the port; the socket opens inside addProvider when the responder
        // is not yet listening.
        responder.initialize(nSNMPPort);
        mapPortToResponder.put( nSNMPPort, responder );
      }
      
      OID auth = null;
      OID decrypt = null;
      if(strAuthProto.equals("SHA"))
          auth = AuthSHA.ID;
      else
          auth = AuthMD5.ID;
      
      if(strDecryptProto.equals("AES128"))
          decrypt = PrivAES128.ID;
      else if(strDecryptProto.equals("AES192"))
          decrypt = PrivAES192.ID;
      else if(strDecryptProto.equals("AES256"))
          decrypt = PrivAES256.ID;
      else
          decrypt = PrivDES.ID;
      
      // Registers the v3 credentials in the shared USM under the user name before this provider is
      // attached to the responder.
      SNMPCore.getUsm().addUser( new OctetString(strUser), new UsmUser( new OctetString(strUser),auth, new OctetString(strAuthPassword),decrypt, new OctetString(strDecryptPassword) ));
      // Maps each comma-separated entry of the provider's "address" parameter to this provider and
      // starts listening if the responder is idle.
      responder.addProvider(this);
      
    }
    catch ( Exception e )
    {
      // On any failure the provider is told to stop, and the lock is still released in finally.
      getSystemStatus().addStatus( StatusType.ERROR, "Problem initializing responder for port " + Integer.toString( nSNMPPort ) );
      getLogger().error("SNMP provider could not be constructed.", e);
      // Don't leave this instantiated if we fail.
      shouldStop(true);
    }
    finally{
      lkResponder.unlock();
    }
  }

  /**
   * Remove reference to single provider.   Check to see if remaining providers are referencing
   * this responder.  If not, go ahead and shut this responder down and remove it from the map.
   */
  public void tearDownResponder()
  {
    SNMPResponder responder = null;
    lkResponder.lock();
    try{
      if ( mapPortToResponder.containsKey( nSNMPPort ) )
      {
        responder = mapPortToResponder.get( nSNMPPort );
        // removeProvider returns the number of addresses still mapped; at zero the responder is
        // closed and removed, so a later setup on this port builds a new one.
        if ( responder.removeProvider( this ) == 0 )
        {
          responder.shutdown();
          // Remove the following object once responder shuts down.
          mapPortToResponder.remove( nSNMPPort );
        }
      }
    }catch(Exception e) {
      // IGNORING
    }finally {
      lkResponder.unlock();
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void postEvent(byte[] _data, InetAddress _addr) {
    // Overriding gives SNMPResponder, which is in this package, access to the protected method;
    // the data is passed through unchanged.
    super.postEvent(_data, _addr);
  }

public void onResponse(ResponseEvent event) {
    // Not needed.. actual PDU processing happens at SNMPResponder level.      
}

/**
 * SNMPResponder uses this as the security name of the v3 target.
 */
public String getUser(){
    return strUser;
}

public String getAuthPassword(){
    return strAuthPassword;
}

public String getAuthProto(){
    return strAuthProto;
}

public String getDecryptPassword(){
    return strDecryptPassword;
}

public String getDecryptProto(){
    return strDecryptProto;
}

/**
 * SNMPResponder checks this for each PDU.
 */
public boolean isIncludeOIDs(){
  return includeOIDs;
}
  
}
