package com.ixnotor.semsources.sources.jdbcsophos;

import com.ixnotor.semsources.sources.jdbc.IJdbcConfigKeys;

/**
 * Collection of string constants used as key values for the configuration of
 * the JDBC Event Collection protocols.
 */
public interface IJdbcSophosConfigKeys extends IJdbcConfigKeys {

	static final String DEFAULT_PROPERTIES_LOCATION = "defaultPropertiesLocation";

	/**
	 * Prefix written directly in front of every table name with nothing added between, so it must
	 * carry its own separator, e.g. "s." gives "s.vComputerHostData".
	 */
	static final String DATABASE_SCHEMA = "databaseSchema";

}
