/* Stand-in for the host platform: an event on its way from a source to the platform. */
package com.ixnotor.sem.types;

public interface ISourcePayload {
	byte[] getData();
}
