/*
 * Describes the SDEE/RDEP source type to the framework and creates its providers. createProvider
 * always instantiates SDEEProvider by reflection, copies the provider info properties into it and
 * primes its name. The two init hooks bracket framework initialization: the default ProxySelector
 * is captured before it and put back afterwards if initialization left none.
 */
package com.ixnotor.semsources.sources.SDEE;

import com.eventgnosis.config.ConfigurationManager;
import com.eventgnosis.config.EmmlConfig;
import com.eventgnosis.system.SystemObject;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

/**
 * This class defines a source that collects events over SDEE/RDEP, together with its respective provider.
 */
public class SDEESource extends Source {
    /**
     * Serves as the protocol name for both the source and SDEEProvider.getProtocolName.
     */
    public static final String SDEE = "SDEE";
    public static final String DISPLAY_TEXT = "SDEE/RDEP";
    private ProxySelector defaultProxySelector = null;

    public String getProtocolName() {
        return SDEE;
    }

    public String getDisplayText() {
        return DISPLAY_TEXT;
    }

    public List<DeviceProtocol> getDeviceProtocolList() {
        List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
        arrProto.add(DeviceProtocol.SDEE);
        return arrProto;
    }

    public List<String> getDeviceProtocolNameList() {
        List<String> arrProto = new ArrayList<String>();
        arrProto.add(SDEE);
        return arrProto;
    }

    protected SourceProvider createProvider(SourceProviderInfo _providerInfo) throws Exception {

        SourceProvider currentProvider = null;

        try {
            // always use the SDEE provider class
            _providerInfo.setProperty("provider", "com.ixnotor.semsources.sources.SDEE.SDEEProvider");
            Class classProvider = Class.forName(_providerInfo.getProperty("provider"));
            // Needs a public no-argument constructor, and any reflection or setup failure is
            // wrapped in a single Exception below.
            currentProvider = (SourceProvider) classProvider.newInstance();

            currentProvider.setParameters(_providerInfo.getProperties());

            // Called for its side effect: when there is no name parameter, it resolves the URL
            // host and stores a name.
            currentProvider.getProviderName();
            return currentProvider;
        } catch (Exception _e) {
            throw new Exception("Failed to create provider class.", _e);
        }
    }

    protected void beforeInitFrameworks(String name, SystemObject myMgr, ConfigurationManager configMgr, EmmlConfig eCfg) {
        // Kept so that afterInitFrameworks can restore it if framework startup clears the default.
        defaultProxySelector = ProxySelector.getDefault();
        if (defaultProxySelector == null) {
            getLogger().warn("ProxySelector is null at startup, so all connections will likely throw NPEs.");
        }
    }

    @Override
    protected void afterInitFrameworks(String name, SystemObject myMgr, ConfigurationManager configMgr, EmmlConfig eCfg) {
        super.afterInitFrameworks(name, myMgr, configMgr, eCfg);
        // Restores the selector only when one existed before and is now missing.
        if (ProxySelector.getDefault() == null && defaultProxySelector != null) {
            getLogger().warn("ProxySelector was null at startup, but the default was available. Re-selecting default.");
            ProxySelector.setDefault(defaultProxySelector);
        }
    }
}
