// Stand-in for the maker's crypto library, which can't be had: decryption is handed on to jasypt.
package com.vallalor.crypto;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import java.util.Properties;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.properties.PropertyValueEncryptionUtils;

/** Builds the configuration crypto provider from the crypto settings in a Properties object. */
public final class CryptoFactory {

  /** Name of the property holding the password that ENC(...) values are encrypted with. */
  private static final String PASSWORD_KEY = "crypto.password";

  private CryptoFactory() {}

  public static IConfigurationCryptoProvider initializeCrypto(Properties properties) {
    StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
    String password = properties.getProperty(PASSWORD_KEY);
    if (password != null) {
      encryptor.setPassword(password);
    }
    return new IConfigurationCryptoProvider() {
      @Override
      public boolean isEncryptedValue(String value) {
        return PropertyValueEncryptionUtils.isEncryptedValue(value);
      }

      @Override
      public Object decryptValueIfNecessary(String key, String value) {
        return isEncryptedValue(value) ? PropertyValueEncryptionUtils.decrypt(value, encryptor) : value;
      }
    };
  }
}
