package com.ixnotor.semsources.sources.oracle;

import com.ixnotor.semsources.sources.smbtail.SmbTailProvider;
import com.ixnotor.semsources.sources.smbtail.core.ITextFileLineProcessor;

/**
 * Plugs the Oracle listener parser into the SMB tail provider. Each processor it creates posts
 * back to this provider.
 */
public class OracleListenerTailProvider extends SmbTailProvider {

    @Override
    protected ITextFileLineProcessor createLineProcessor() throws Exception {
        return new OracleListenerLineProcessor(this);
    }

    /**
     * Returns the display text for this provider.
     *
     * @return The display text for this provider
     */
    public String getDisplayText() {
        return "Oracle Database Listener";
    }

    protected String getProtocolName() {
        return "Oracle Database Listener";
    }
}
