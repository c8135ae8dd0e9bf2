/* Stand-in for the host platform: the listener the host's TLS key store manager tells of key store changes. */
package com.ixnotor.frameworks.crypto;

public interface ITLSKeystoreChangeListener {
  void notifyKeyStoreCreated();
  void notifyKeyStoreDeleted();
  void notifyKeyStoreUpdated();
}
