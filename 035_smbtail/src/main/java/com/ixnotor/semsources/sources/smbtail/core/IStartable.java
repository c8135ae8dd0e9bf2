/*
 * Lifecycle contract: start may throw, stop does not, and getName identifies the component.
 */
package com.ixnotor.semsources.sources.smbtail.core;

public interface IStartable {
	
	public abstract void start() throws Exception;
	public abstract void stop();
	public abstract String getName();

}
