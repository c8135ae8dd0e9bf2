/*
 * Creates a SiteProtector JDBC connector for each provider, passing it the polling interval
 * converted from seconds to milliseconds and all provider properties. A row cap read from
 * configuration during framework init becomes the fallback for MaximumQueryRows when a provider's
 * info omits it. afterInitFrameworks must therefore run before createProvider for a configured cap
 * to take effect.
 */
package com.ixnotor.semsources.sources.jdbc.siteprotectorjdbc;

import com.eventgnosis.config.ConfigurationManager;
import com.eventgnosis.config.EmmlConfig;
import com.eventgnosis.system.SystemObject;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;
import com.ixnotor.semsources.sources.jdbc.JdbcEventSource;

public class SiteProtectorJdbcEventSource extends JdbcEventSource
{

    private int maxQueryRows = 30000;
    public static final String DISPLAY_TEXT = "SiteProtectorJDBC";

    @Override
    protected SourceProvider createProvider(SourceProviderInfo info) throws Exception
    {
        if( info.getProperty("MaximumQueryRows") == null)
            info.getProperties().put("MaximumQueryRows", String.valueOf(maxQueryRows));

        // pollingInterval is required: a missing or non-numeric value makes parseLong throw out of
        // this method; for example "30" becomes 30000 ms.
        SourceProvider provider = new SiteProtectorJdbcEventConnector(Long.parseLong(info.getProperty("pollingInterval"))*1000);
        provider.setParameters(info.getProperties());//inject parameters into the connector
        return provider;
    }

    @Override
    protected void afterInitFrameworks(String name, SystemObject myMgr, ConfigurationManager configMgr, EmmlConfig cfg)
    {
        super.afterInitFrameworks(name, myMgr, configMgr, cfg);
        // Only the first MaximumQueryRows value is read; an unparsable one is logged and the cap
        // keeps its prior value, 30000 by default.
        String maxNumRows = (String) cfg.getParmObject("MaximumQueryRows", 0);

        try
        {
            if (maxNumRows != null)
            {
                try
                {
                    this.maxQueryRows = Integer.parseInt(maxNumRows);
                }
                catch(Exception e)
                {
                    this.getLogger().error("Unable to parse JDBC parameter value for MaximumQueryRows.", e);
                }
            }
        }
        catch(Exception e)
        {
            this.getLogger().error("Unable to parse value for MaximumQueryRows, defaulting to " + this.maxQueryRows, e);
        }
    }

    @Override
    public String getDisplayText() {
        return DISPLAY_TEXT;
    }

    @Override
    public String getProtocolName() {
        return DISPLAY_TEXT;
    }
}
