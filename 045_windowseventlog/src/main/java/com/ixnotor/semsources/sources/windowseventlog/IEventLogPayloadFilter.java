package com.ixnotor.semsources.sources.windowseventlog;

/**
 * Tests one formatted event line, and each implementation defines what passes.
 */
public interface IEventLogPayloadFilter {
	
	/**
	 * Returns true if the payload passes the filter.  Returns false otherwise.
	 * @param payload
	 * @return
	 */
	public boolean payloadPasses(String payload);
	

}
