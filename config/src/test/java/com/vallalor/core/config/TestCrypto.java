package com.vallalor.core.config;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

/** Encrypts test values with jasypt, as the crypto settings "crypto.password=" + PASSWORD expect. */
final class TestCrypto {
  static final String PASSWORD = "test-password";

  static String encrypted(String plain) {
    StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
    encryptor.setPassword(PASSWORD);
    return "ENC(" + encryptor.encrypt(plain) + ")";
  }
}
