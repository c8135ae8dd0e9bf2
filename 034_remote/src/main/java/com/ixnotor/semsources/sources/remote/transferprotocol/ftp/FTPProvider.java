/*
 * Supplies the FTP pieces of a remote stream provider (display name, protocol, config type and
 * handler) and fills the FTP settings from its parameters after the shared ones.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol.ftp;

import com.ixnotor.semsources.sources.remote.IRemoteStreamHandler;
import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;
import com.ixnotor.semsources.sources.remote.RemoteStreamProvider;
import com.ixnotor.semsources.sources.remote.transferprotocol.AvailableProtocols;

public class FTPProvider extends RemoteStreamProvider {
    private static String DISPLAY_NAME = "FTP Provider";
    
    public FTPProvider() {
        super();
    }
    
    @Override
    public String getDisplayText() {
        return FTPProvider.DISPLAY_NAME;
    }
    
    @Override
    protected AvailableProtocols getServiceProtocol() {
        return AvailableProtocols.FTP;
    }
    
    @Override
    protected void initializeConfig(RemoteStreamConfig newConfig) throws Exception {
        super.initializeConfig(newConfig);
        
        FTPConfig cfg = ((FTPConfig)newConfig);
                
        // Copied even when absent, which leaves the pattern null.
        cfg.setFtpFilePattern(getParameter("ftpFilePattern"));
        
        String ignoreParm = getParameter("ignoringDuplicates");
        if (ignoreParm != null) {
            // Absent keeps the default true; "TRUE" or "Yes" give true, and any other text, such
            // as "1", gives false.
            cfg.setIgnoringDuplicates(ignoreParm.equalsIgnoreCase("true") || ignoreParm.equalsIgnoreCase("yes"));
        }
        
        String transferModeParm = getParameter("ftpTransferMode");
        // valueOf is case-sensitive: only "ASCII" or "BINARY" are accepted and other text throws
        // IllegalArgumentException out of initializeConfig; absent keeps BINARY.
        FTPConfig.TransferMode transferMode = transferModeParm != null ? FTPConfig.TransferMode.valueOf(transferModeParm) : null;
        if (transferMode != null) {
            cfg.setTransferMode(transferMode);
        }
    }
    
    @Override
    protected IRemoteStreamHandler createHandler() {
        return new FTPStreamHandler();
    }
    
    @Override
    protected RemoteStreamConfig createConfig() {
        return new FTPConfig();
    }
}
