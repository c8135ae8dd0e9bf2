/*
 * Runs SDEE event collection against a single device. preExecuteConfigure must run first: it
 * parses and resolves the configured URL, registers the credentials with the shared
 * SDEEAuthenticator, builds a subscription strategy from the parameters and resolves the device
 * protocol. Each execute call then asks the strategy for payloads, posts each one as an event and
 * copies the strategy's status into the provider's system status. shouldStop cancels the strategy
 * and postExecuteCleanup shuts it down, while the management getters read the strategy's counters
 * and return empty values until a strategy exists.
 */
package com.ixnotor.semsources.sources.SDEE;

import com.ixnotor.frameworks.logging.NotificationMessages;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.semsources.sources.SDEE.subscriptionstrategy.ISubscriptionStrategy;
import com.ixnotor.semsources.sources.SDEE.subscriptionstrategy.SubscriptionStrategyFactory;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

public class SDEEProvider extends SourceProvider implements SDEEProviderMBean, ISdeeConfigKeys {

    private static final String DISPLAY_TEXT = SDEESource.DISPLAY_TEXT;

    /**
     * Resolved from the URL host, either lazily by getProviderName or in preExecuteConfigure, and
     * attached to every posted payload as the device address.
     */
    private InetAddress addrDevice = null;
    private String hostname = null;
    /**
     * Strategies update this object during execute, and it is replaced on each configure so that
     * line items from an earlier run are dropped.
     */
    private SDEEProviderSystemStatus systemStatusProxy = new SDEEProviderSystemStatus();

    private ISubscriptionStrategy subscriptionStrategy = null;
    private long totalEventsPosted = 0;
    private DeviceProtocol deviceProtocol;
    protected String logSourceIdentifier;

    public String getDisplayText() {
        return DISPLAY_TEXT;
    }

    @Override
    public String getProviderName() {
        // An explicit name parameter always wins. Otherwise the first call derives a name from the
        // URL host and stores it as the name parameter, so later calls return it directly, and for
        // a host that resolves InetAddress.toString gives host/address. Any parse or lookup
        // failure silently falls back to the base name, and once addrDevice has been set without a
        // name parameter the base name is returned as well.
        String name = getParameter("name");
        String retVal = super.getProviderName();
        if (name != null) {
            return name;
        }
        if (addrDevice == null) {
            String strURL = getParameter("url");
            try {
                if (strURL != null) {
                    URL urlTarget = new URL(strURL);
                    hostname = urlTarget.getHost();

                    addrDevice = InetAddress.getByName(hostname);
                    setParameter("name", addrDevice.toString());
                    retVal = addrDevice.toString();
                }
            } catch (Exception ex) {
                // ignore exception, return super by default
            }
        }
        return retVal;
    }

    protected void preExecuteConfigure() throws Exception {

        String targetUrlString = getParameter("url");
        getSystemStatus().addStatus(StatusType.INFO, "Verifying the connection URL");
        try {
            URL urlTarget = new URL(targetUrlString);
            hostname = urlTarget.getHost();
            addrDevice = InetAddress.getByName(hostname);
            getSystemStatus().addStatus(StatusType.INFO, "Connection URL appears to be well-formed");
        } catch (MalformedURLException e) {
            getSystemStatus().addStatus(StatusType.ERROR, "Connection URL appears to be malformed");
            getLogger()
                .error(
                    NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                    String.format("The URL for the SDEE server is malformed: %s", targetUrlString));
            // Configuration stops here, and the ERROR status line was added first so the failure
            // shows in the provider's status.
            throw new SDEEException("Malformed URL", targetUrlString, "The connection URL could not be parsed.");
        } catch (UnknownHostException e) {
            getLogger()
                .error(
                    NotificationMessages.PROTOCOL_SOURCE_CONFIGURATION_INVALID,
                    String.format("The URL for the SDEE server contains an unknown host: %s", targetUrlString));
            getSystemStatus().addStatus(StatusType.ERROR, "Connection URL appears to contain an unknown/unresolvable host.");
            // The subcode carries only the host, not the whole URL.
            throw new SDEEException("Unknown Host", hostname, "The hostname specified in the connection URL could not be resolved.");
        }

        // register the credentials for this host with the shared authenticator so that
        // HTTP authentication challenges from the device can be answered
        SDEEAuthenticator.instance().addHost(hostname, getParameter("username"), getParameter("password"));

        // The strategy type and its settings come from the full parameter map, and each configure
        // replaces any previous strategy.
        subscriptionStrategy = SubscriptionStrategyFactory.createStrategyFromConfiguration(getParameters());

        try {
            // Any lookup failure becomes a plain Exception, and the original cause is logged only
            // at debug level.
            deviceProtocol = DeviceProtocol.getByName(getProtocolName());
        } catch (Exception ex) {
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("Exception setting protocol for(SDEE) " + ex.getLocalizedMessage(), ex);
            }
            throw new Exception("unable to set device protocol [SDEE]");
        }

        // The address parameter, which may be null, becomes the source name of every payload that
        // postEvent creates.
        logSourceIdentifier = getParameter("address");

        // reset all of the "dynamic" status items to their initial status
        systemStatusProxy = new SDEEProviderSystemStatus();
    }

    protected String getProtocolName() {
        return SDEESource.SDEE;
    }

    protected void execute() throws Exception {
        List<String> payloads = null;

        // Only SDEEException is absorbed, so any other exception leaves execute before the status
        // update at the end.
        try {
            // The strategy receives the status proxy so it can record connection and collection
            // state as it works.
            payloads = subscriptionStrategy.execute(systemStatusProxy);

            // Null triggers the one-second pause below, but an empty list returns straight away
            // without sleeping.
            if (payloads != null) {
                for (String payload : payloads) {
                    postEvent(payload);
                }
            } else {
                // we got no payloads for whatever reason, it's possible that certain subscription
                // strategies will not execute in such a way that they block, so pause briefly
                // instead of spinning.
                Thread.sleep(1000);
            }
        } catch (SDEEException e) {
            // consume the exception and continue; it is only reported at debug level
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("Subscription strategy threw an exception: ",
                    e.getLocalizedMessage(),
                    e);
            }
        }

        // update the system status hash, then continue
        systemStatusProxy.updateStatusObject(getSystemStatus());
    }

    protected void postExecuteCleanup() throws Exception {
        subscriptionStrategy.forceShutdown();
    }

    /**
     * Converts the text with the platform default charset. The counter goes up only after the base
     * postEvent returns, so a post that throws is not counted.
     */
    public void postEvent(String event) {

        SourcePayloadBase payload = new SourcePayloadBase(event.getBytes(), deviceProtocol, addrDevice);
        payload.setSourceName(logSourceIdentifier);
        postEvent(payload);
        totalEventsPosted++;
        if (getLogger().isDebugEnabled()) {
            getLogger().debug("posted event: " + event);
        }
    }

    @Override
    protected void shouldStop(boolean wantStop) {
        // The base state is set first; when stopping, the strategy is then asked to cancel, and
        // any cancellation error is dropped.
        super.shouldStop(wantStop);
        if (wantStop) {
            try {
                if (subscriptionStrategy != null) {
                    subscriptionStrategy.cancel();
                }
            } catch (SDEEException e) {
                // ignore errors while cancelling, we are stopping anyway
            }
        }
    }

    public String getSessionId() {
        // This getter and those below return an empty string or zero until preExecuteConfigure has
        // created a strategy.
        return subscriptionStrategy != null ? subscriptionStrategy.getSessionId() : "";
    }

    public String getSubscriptionId() {
        return subscriptionStrategy != null ? subscriptionStrategy.getSubscriptionId() : "";
    }

    public String getSeverityFilter() {
        return subscriptionStrategy != null ? subscriptionStrategy.getSeverityFilter() : "";
    }

    public String getEventFilter() {
        return subscriptionStrategy != null ? subscriptionStrategy.getEventFilter() : "";
    }

    public String getExtensionType() {
        return subscriptionStrategy != null ? subscriptionStrategy.getExtensionType() : "";
    }

    public long getTotalBytesRetrieved() {
        return subscriptionStrategy != null ? subscriptionStrategy.getTotalBytesRetrieved() : 0;
    }

    public String getHostname() {
        // Null until getProviderName or preExecuteConfigure has parsed the URL.
        return hostname;
    }

    public long getTotalEventsPosted() {
        return totalEventsPosted;
    }

    @Override
    public long getConnectionFailures() {
        return subscriptionStrategy != null ? subscriptionStrategy.getConnectionFailures() : 0;
    }

    @Override
    public long getCollectionFailures() {
        return subscriptionStrategy != null ? subscriptionStrategy.getCollectionFailures() : 0;
    }

    @Override
    public long getEmptyCollections() {
        return subscriptionStrategy != null ? subscriptionStrategy.getEmptyCollections() : 0;
    }
}
