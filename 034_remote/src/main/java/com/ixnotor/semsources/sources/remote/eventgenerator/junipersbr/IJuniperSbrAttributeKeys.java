package com.ixnotor.semsources.sources.remote.eventgenerator.junipersbr;

import com.ixnotor.semsources.sources.remote.IStateAttributeKeys;

/**
 * Juniper SBR Specific Remote Stream Configuration attributes
 */
public interface IJuniperSbrAttributeKeys extends IStateAttributeKeys {
	
	/**
	 * Session keys built from this are suffixed with "_" and the local file name, so each file
	 * keeps its own header.
	 */
	public static final String FORMATTING_STRING = "formattingString";

}
