/*
 * Names the session state key for the character offset the export reader resumes from.
 */
package com.ixnotor.semsources.sources.remote.eventgenerator.export;

import com.ixnotor.semsources.sources.remote.IStateAttributeKeys;

public interface IQRadarEventExportAttributeKeys extends IStateAttributeKeys {

    public static final String STATE_ATTRIB_SKIP_CHARS = "skipChars";
}
