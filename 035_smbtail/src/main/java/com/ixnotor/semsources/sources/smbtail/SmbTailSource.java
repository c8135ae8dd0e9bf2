package com.ixnotor.semsources.sources.smbtail;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.base.ISourceConfigChange;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Source type whose display text also serves as its protocol name, so both resolve to "SMB Tail".
 */
public class SmbTailSource extends Source {

    public static final String DISPLAY_TEXT = "SMB Tail";

    /**
     * Applies the configured properties to the provider before it is returned.
     */
    protected SourceProvider createProvider(SourceProviderInfo providerInfo) throws Exception {
        SourceProvider provider = createProvider();
        provider.setParameters(providerInfo.getProperties());
        return provider;
    }

    protected SourceProvider createProvider() {
        return new SmbTailProvider();
    }

    public List<DeviceProtocol> getDeviceProtocolList() {
        List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
        // The list always holds exactly one entry, the protocol looked up by this source's
        // protocol name.
        arrProto.add(DeviceProtocol.getByName(getProtocolName()));
        return arrProto;
    }

    public String getDisplayText() {
        return DISPLAY_TEXT;
    }

    public String getProtocolName() {
        return DISPLAY_TEXT;
    }

    /**
     * implementation extension of Source.onProviderConfigChanged
     * determines the Provider currently associated with _info and
     * on an Update flags its persistence data to be purged on load.
     * Afterwards Source.onProviderConfigChanged
     * proceeds with updating or deleting the Provider.
     */
    @Override
    public void onProviderConfigChanged(SourceProviderInfo _info, ISourceConfigChange.ProviderChangeType _nChangeType) {

        switch (_nChangeType) {
        case UPDATE:
        case DELETE:

            // the provider list is synchronized while it is searched

            SourceProvider providerCurrent = null;

            // The search runs while holding the lock of the provider list. Marking the found
            // provider for purge happens after the lock is released.
            synchronized(getProviders()) {
                // find the provider matching the changed configuration
                for (SourceProvider provider: getProviders()) {
                    // Providers are matched on their DatabaseId parameter, and the first match
                    // wins.
                    if (provider.getParameter("DatabaseId").equals(
                            _info.getProperty("DatabaseId"))) {
                        providerCurrent = provider;
                        break;
                    }
                }
            }

            // If there is no provider to lookup then there is nothing to do.
            if ((providerCurrent != null) &&
                (providerCurrent instanceof SmbTailProvider)) {

                // only an update purges the persisted state on the next load
                if (!ISourceConfigChange.ProviderChangeType.DELETE.equals (_nChangeType)) {
                    // Only UPDATE reaches this point, so the next load discards the persisted tail
                    // offsets. A DELETE leaves them as they are.
                    SmbTailProvider currentProvider = (SmbTailProvider)providerCurrent;
                    currentProvider.setPurgeOnLoad();
                }
            }

            break;
        // Other change types go straight to the base class without marking any provider.
        default:
            break;
        }

        // continues processing the update or delete
        super.onProviderConfigChanged(_info, _nChangeType);
    }

}
