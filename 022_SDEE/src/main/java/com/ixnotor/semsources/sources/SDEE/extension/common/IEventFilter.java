package com.ixnotor.semsources.sources.SDEE.extension.common;

/**
 * Filters must implement this interface in order to interact with SDEE.
 */
public interface IEventFilter {

    /**
     * Each flag says whether one event category should be included in what construct() requests.
     */
    public boolean wantAlerts();
    public boolean wantStatus();
    public boolean wantErrors();

    /**
     * Takes the defined parameters and formats them appropriately for creating a URL.
     *
     * @return The formatted parameters as a string.
     */
    public String construct();
}
