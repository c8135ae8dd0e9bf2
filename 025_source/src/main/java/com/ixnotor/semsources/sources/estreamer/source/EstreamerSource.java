/*
 * Registers the Estreamer protocol with the source framework. It reports the protocol name and a
 * one-element device protocol list, and creates EstreamerProvider instances configured from the
 * provider info properties.
 */
package com.ixnotor.semsources.sources.estreamer.source;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.base.Source;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;

import java.util.ArrayList;
import java.util.List;

public class EstreamerSource extends Source {

    public static final String DISPLAY_TEXT = "Sourcefire Defense Center";
    /**
     * Also used by EstreamerProvider to look up its device protocol, so changing it affects both.
     */
    public static final String PROTOCOL_NAME = "SourcefireEstreamer";

    @Override
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    @Override
    public String getDisplayText() {
        return DISPLAY_TEXT;
    }

    @Override
    public List<DeviceProtocol> getDeviceProtocolList() {
        // A fresh list is built on every call.
        List<DeviceProtocol> arrProto = new ArrayList<DeviceProtocol>();
        arrProto.add(DeviceProtocol.getByName(PROTOCOL_NAME));
        return arrProto;
    }

    @Override
    public List<String> getDeviceProtocolNameList() {
        List<String> arrProto = new ArrayList<String>();
        arrProto.add(PROTOCOL_NAME);
        return arrProto;
    }

    @Override
    protected SourceProvider createProvider(SourceProviderInfo providerInfo) throws Exception {
        SourceProvider currentProvider = new EstreamerProvider();
        // Parameters are set before the provider is returned, so the setup code later finds the
        // server, port, key store and flag settings through getParameter.
        currentProvider.setParameters(providerInfo.getProperties());
        return currentProvider;
    }
}
