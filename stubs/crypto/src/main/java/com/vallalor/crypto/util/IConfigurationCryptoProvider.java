// Stand-in for the maker's crypto library, which can't be had: only the members the config library calls.
package com.vallalor.crypto.util;

/** Tells encrypted configuration values apart and decrypts them. */
public interface IConfigurationCryptoProvider {

  boolean isEncryptedValue(String value);

  /** Returns the decrypted value if it is encrypted, or else the value unchanged. */
  Object decryptValueIfNecessary(String key, String value);
}
