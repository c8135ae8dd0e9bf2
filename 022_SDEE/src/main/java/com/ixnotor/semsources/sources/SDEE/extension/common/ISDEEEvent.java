package com.ixnotor.semsources.sources.SDEE.extension.common;

import java.text.SimpleDateFormat;

/**
 * This is a top-level interface for building SDEE events appropriate for QRadar log source.
 */
public interface ISDEEEvent {
    /**
     * Interface fields are implicitly static and final; the error and status events format with
     * this shared instance, while alert events declare their own.
     */
    public static SimpleDateFormat payloadTimestampFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

    public String createPayloadString();
    /**
     * The flag controls whether the element's full payload text follows the tab-separated fields.
     */
    public String createPayloadString(boolean appendFullPayload);

    public long getEventId();
    public long getEventTime();

    /**
     * @return The UTC offset that the eventTime has been localized to.
     */
    public int getTimeOffset();

    /**
     * This is something like US/Eastern or UTC.
     *
     * @return A string representing the timezone stamping the eventTime.
     */
    public String getTimezone();
}
