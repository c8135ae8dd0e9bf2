/*
 * Names the configuration parameters of an SDEE source as string constants whose values match
 * their identifiers exactly, so code reading a parameter map can use a constant instead of a
 * literal. SDEEProvider implements this interface to bring the keys into scope and hands its whole
 * parameter map to SubscriptionStrategyFactory.
 */
package com.ixnotor.semsources.sources.SDEE;

public interface ISdeeConfigKeys {
    public static final String url = "url";
    public static final String username = "username";
    public static final String password = "password";
    public static final String confirmPassword = "confirmPassword";

    public static final String maxEventsPerQuery = "maxEventsPerQuery";
    public static final String forceSubscription = "forceSubscription";
    public static final String subscriptionStrategy = "subscriptionStrategy";

    /**
     * This group is a general severityFilter key followed by one key per severity level, and the
     * event-type group below has the same shape.
     */
    public static final String severityFilter = "severityFilter";
    public static final String severityFilterInformational = "severityFilterInformational";
    public static final String severityFilterLow = "severityFilterLow";
    public static final String severityFilterMed = "severityFilterMed";
    public static final String severityFilterHigh = "severityFilterHigh";

    public static final String eventType = "eventType";
    public static final String eventTypeAlerts = "eventTypeAlerts";
    public static final String eventTypeStatus = "eventTypeStatus";
    public static final String eventTypeError = "eventTypeError";

    public static final String connectionRetryOnFailInterval = "connectionRetryOnFailInterval";
    public static final String eventCollectionInterval = "eventCollectionInterval";
    public static final String eventCollectionMaximumWait = "eventCollectionMaximumWait";
    public static final String pollingDelay = "pollingDelay";
    public static final String readTimeout = "readTimeout";
}
