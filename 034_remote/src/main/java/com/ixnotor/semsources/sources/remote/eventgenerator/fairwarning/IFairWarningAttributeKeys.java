package com.ixnotor.semsources.sources.remote.eventgenerator.fairwarning;

import com.ixnotor.semsources.sources.remote.IStateAttributeKeys;

public interface IFairWarningAttributeKeys extends IStateAttributeKeys {
    /**
     * State attribute key for remembering the number characters skipped while processing 
     * Extracted file list for Fair Warning.
     */
    String STATE_ATTRIB_SKIP_CHARS = "skipChars";
}
