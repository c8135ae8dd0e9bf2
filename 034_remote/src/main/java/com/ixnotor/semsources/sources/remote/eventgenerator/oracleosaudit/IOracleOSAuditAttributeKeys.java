/*
 * Defines the session state key under which the audit reader stores its resume offset in
 * characters.
 */
package com.ixnotor.semsources.sources.remote.eventgenerator.oracleosaudit;

import com.ixnotor.semsources.sources.remote.IStateAttributeKeys;

public class IOracleOSAuditAttributeKeys implements IStateAttributeKeys
{
	public static final String STATE_ATTRIB_SKIP_CHARS = "skipChars";
}
