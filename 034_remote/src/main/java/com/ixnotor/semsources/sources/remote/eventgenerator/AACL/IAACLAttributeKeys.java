/*
 * Session attribute key under which the reader's saved character offset is stored.
 */
package com.ixnotor.semsources.sources.remote.eventgenerator.AACL;

import com.ixnotor.semsources.sources.remote.IStateAttributeKeys;

public interface IAACLAttributeKeys extends IStateAttributeKeys {
	static final String STATE_ATTRIB_SKIP_CHARS = "skipChars";
}
