/* Stand-in for the host platform: a status that stores itself. */
package com.ixnotor.semsources.sources.base.status;

import com.ixnotor.semsources.sources.base.SourceProvider;

public interface IProviderStatusPersistance {
	boolean persistStatus(SourceProvider provider);
}
