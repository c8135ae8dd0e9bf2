/*
 * Chooses and prepares the source provider for a configured transfer protocol, keyed by the
 * serviceType property.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol;

import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.SourceProviderInfo;
import com.ixnotor.semsources.sources.remote.RemoteStreamException;
import com.ixnotor.semsources.sources.remote.transferprotocol.ftp.FTPProvider;
import com.ixnotor.semsources.sources.remote.transferprotocol.scp.SCPProvider;
import com.ixnotor.semsources.sources.remote.transferprotocol.sftp.SFTPProvider;

public class TransferProtocolProviderFactory {
    public static SourceProvider createProvider(SourceProviderInfo _providerInfo) throws Exception {
        String service = _providerInfo.getProperty("serviceType");
        SourceProvider currentProvider = null;
        
        if (service != null) {
            // Example: "SFTP" yields an SFTPProvider; "sftp" or any unknown text maps to UNKNOWN,
            // hits the default branch and leaves the provider null.
            AvailableProtocols serviceProto = AvailableProtocols.getByName(service);
            switch (serviceProto) {
            case FTP:
                currentProvider = new FTPProvider();
                break;
            case SFTP:
                currentProvider = new SFTPProvider();
                break;
            case SCP:
                currentProvider = new SCPProvider();
                break;
            default: break;
            }
            if (currentProvider != null) {
                // Every provider property is passed on, not only serviceType.
                currentProvider.setParameters(_providerInfo.getProperties());
            }
        }
        // Covers both a missing serviceType and an unmatched one; the message shows the raw value,
        // "null" when absent.
        if (currentProvider == null) {
            throw new RemoteStreamException("Unknown service type: " + service);
        }
        
        return currentProvider;
    }
}
