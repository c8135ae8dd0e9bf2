/* Stand-in for the host platform: its TLS key store manager. It loads the server key store file named
 * by the host setting host.tls.keystore (password host.tls.keystore.password) and, while listeners are
 * registered, checks that file once a second and tells them when it is created, updated or deleted. */
package com.ixnotor.frameworks.crypto;

import host.HostSettings;

import java.io.File;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class TLSSecurityManager {
  private static final TLSSecurityManager INSTANCE = new TLSSecurityManager();
  private final Set<ITLSKeystoreChangeListener> listeners = new CopyOnWriteArraySet<>();
  private Thread watcher;
  private volatile long seen;

  public static TLSSecurityManager getInstance() { return INSTANCE; }

  private File file() {
    String path = HostSettings.get("host.tls.keystore");
    if (path == null) throw new IllegalStateException("host.tls.keystore is not set");
    return new File(path);
  }

  /** 0 when the file is absent, else a value that changes when it is rewritten. */
  private long stamp() {
    File f = file();
    return f.isFile() ? f.lastModified() * 31 + f.length() + 1 : 0;
  }

  public KeyStore getKeyStore() throws Exception {
    return KeyStore.getInstance(file(), getKeyStorePassword().toCharArray());
  }

  public String getKeyStorePassword() { return HostSettings.get("host.tls.keystore.password", ""); }

  public synchronized void registerKeystoreChangeListener(ITLSKeystoreChangeListener l) {
    if (listeners.isEmpty()) seen = stamp();
    listeners.add(l);
    if (watcher != null) return;
    watcher = new Thread(() -> {
      while (true) {
        try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
        long now = stamp(), was = seen;
        if (now == was) continue;
        seen = now;
        for (ITLSKeystoreChangeListener x : listeners) {
          if (was == 0) x.notifyKeyStoreCreated();
          else if (now == 0) x.notifyKeyStoreDeleted();
          else x.notifyKeyStoreUpdated();
        }
      }
    }, "TLSSecurityManager key store watcher");
    watcher.setDaemon(true);
    watcher.start();
  }

  public void unregisterKeystoreChangeListener(ITLSKeystoreChangeListener l) { listeners.remove(l); }
}
