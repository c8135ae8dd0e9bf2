/*
 * Supplies HTTP credentials per host to the JVM's networking layer. Creating the single instance
 * installs it as the process-wide default Authenticator, and addHost records credentials keyed by
 * host name. When a connection meets an authentication challenge, the JDK calls
 * getPasswordAuthentication, which looks up the requesting host in that map.
 */
package com.ixnotor.semsources.sources.SDEE;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.concurrent.ConcurrentHashMap;

class SDEEAuthenticator extends Authenticator {

    /**
     * Static initializers run in textual order, so this constructor runs before mapHostInfo is
     * assigned and must not touch the map.
     */
    private static SDEEAuthenticator instance = new SDEEAuthenticator();

    private static ConcurrentHashMap<String, HostInfo> mapHostInfo =
            new ConcurrentHashMap<String, HostInfo>();

    private ILogger logger = null;

    private SDEEAuthenticator() {
        LoggerFactory.initLoggers();
        logger = LoggerFactory.getLogger(this.getClass());
        Authenticator.setDefault(this);
    }

    public static SDEEAuthenticator instance() {
        return instance;
    }

    @Override
    protected PasswordAuthentication
    getPasswordAuthentication() {
        String strRequestingHost = getRequestingHost();
        HostInfo info = mapHostInfo.get(strRequestingHost);
        if (info == null) {
            logger.warn("SDEEAuthenticator::getPasswordAuthentication failed for host %s", strRequestingHost);
            // Null tells the JDK that no credentials exist for this host, so the challenge goes
            // unanswered.
            return null;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("SDEEAuthenticator::getPasswordAuthentication succeeded for host %s.", strRequestingHost);
        }
        return info.getPasswordAuthentication();
    }

    public void addHost(String _strHost, String _strUserName,
                        String _strPassword) {
        // A later call for the same host replaces the earlier entry, so the most recently
        // configured credentials win.
        mapHostInfo.put(_strHost, new HostInfo(_strHost, _strUserName, _strPassword));
        if (logger.isDebugEnabled()) {
            logger.debug("Added SDEEAuthenticator for %s:%s.", _strHost, _strUserName);
        }
    }

    /**
     * Holds one host's credentials and builds a fresh PasswordAuthentication on every lookup.
     */
    private class HostInfo {
        private String strHost = null;
        private String strUsername = null;
        private String strPassword = null;

        public HostInfo(String _strHost, String _strUserName,
                        String _strPassword) {
            strHost = _strHost;
            strUsername = _strUserName;
            strPassword = _strPassword;
        }

        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(strUsername, strPassword.toCharArray());
        }

        public String getHost() {
            return strHost;
        }
    }

}
