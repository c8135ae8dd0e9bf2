package com.ixnotor.semsources.sources.SDEE.extension.common;

/**
 * Filters must implement this interface in order to interact with SDEE.
 */
public interface ISeverityFilter {

    /**
     * Takes the defined parameters and formats them appropriately for creating a URL.
     *
     * @return The formatted parameters as a string.
     */
    public String construct();
}
