/*
 * Ties the Oracle listener provider into the shared SMB tail source, using one display text as
 * both its label and its protocol name.
 */
package com.ixnotor.semsources.sources.oracle;

import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.smbtail.SmbTailSource;

public class OracleListenerTailSource extends SmbTailSource {

    public static final String DISPLAY_TEXT = "Oracle Database Listener";

    /**
     * Each call returns a new provider instance, since nothing is cached here.
     */
    protected SourceProvider createProvider() {
        return new OracleListenerTailProvider();
    }

    public String getDisplayText() {
        return DISPLAY_TEXT;
    }

    public String getProtocolName() {
        return DISPLAY_TEXT;
    }
}
