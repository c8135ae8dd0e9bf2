/* Stand-in for the host platform: the platform's context. */
package com.ixnotor.frameworks.core;

import com.ixnotor.frameworks.session.ISessionContext;

public interface IFrameworksContext {
	ISessionContext createSessionContext();

	void destroySessionContext(ISessionContext session);
}
