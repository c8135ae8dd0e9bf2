package com.ixnotor.semsources.sources.pcapsyslog;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A Source implementation for PCAPSyslog.
 *
 */
public class PCAPSyslogSource extends Source {
    
  /** Display text for this source. */
  protected String DISPLAY_TEXT = "PCAPSyslog";
  
  /** The device protocol for this source.  This must be a valid device protocol */
  protected String PROTOCOL_NAME = "PCAPSyslog";
  
  /* (non-Javadoc)
   * @see com.ixnotor.semsources.sources.base.Source#getProtocolName()
   */
  public String getProtocolName() {
      return PROTOCOL_NAME;
  }
  
  
  /* (non-Javadoc)
   * @see com.ixnotor.semsources.sources.base.Source#getDisplayText()
   */
  public String getDisplayText() {
      return DISPLAY_TEXT;
  }

  /* (non-Javadoc)
   * @see com.ixnotor.semsources.sources.base.Source#getDeviceProtocolList()
   */
  public List<DeviceProtocol> getDeviceProtocolList() {
      List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
      // The list always holds exactly one entry, looked up by PROTOCOL_NAME.
      arrProto.add( DeviceProtocol.getByName( PROTOCOL_NAME ) );
      return arrProto;
  }

  /* (non-Javadoc)
   * @see com.ixnotor.semsources.sources.base.Source#getDeviceProtocolNameList()
   */
  public List<String> getDeviceProtocolNameList() {
      List<String> arrProto = new ArrayList<String>();
      // Same single name as getDeviceProtocolList.
      arrProto.add( PROTOCOL_NAME );
      return arrProto;
  }

    /* (non-Javadoc)
     * @see com.ixnotor.semsources.sources.base.Source#createProvider(com.ixnotor.semsources.sources.base.SourceProviderInfo)
     */
    @Override
    protected SourceProvider createProvider( SourceProviderInfo providerInfo )
            throws Exception {
        // Each provider definition gets its own provider; providers with the same pcapPort share
        // one receiver through the provider's static map. Parameters are set here, before
        // preExecuteConfigure reads pcapPort.
        SourceProvider currentProvider = new PCAPSyslogProvider();
        
        // load source provider configuration
        currentProvider.setParameters( providerInfo.getProperties() );
        
        return currentProvider;
    }
  
  
}
