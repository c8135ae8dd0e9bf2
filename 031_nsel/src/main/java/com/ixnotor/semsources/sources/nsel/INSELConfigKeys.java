/*
 * Names the configuration parameter that holds the UDP collector port.
 */
package com.ixnotor.semsources.sources.nsel;

public interface INSELConfigKeys 
{
	String COLLECTOR_PORT = "collectorPort";
}
