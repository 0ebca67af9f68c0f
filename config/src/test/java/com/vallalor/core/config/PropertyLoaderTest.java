/*
 * Checks PropertyLoader, which takes a supplier of file URL strings. Files later in the array
 * override earlier ones, ENC(...) values are decrypted with the crypto.password read from the
 * files, and a file that does not exist makes loading fail.
 */
package com.vallalor.core.config;

import static com.vallalor.core.config.TestCrypto.PASSWORD;
import static com.vallalor.core.config.TestCrypto.encrypted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyLoaderTest {
  @TempDir
  Path dir;

  @Test
  void laterFilesWinAndEncryptedValuesAreDecrypted() throws Exception {
    Path first = Files.write(dir.resolve("first.properties"),
        List.of("crypto.password=" + PASSWORD, "shared=first"));
    Path second = Files.write(dir.resolve("second.properties"),
        List.of("shared=second", "secret=" + encrypted("hunter2")));
    PropertyLoader loader = new PropertyLoader(
        () -> new String[] { first.toUri().toString(), second.toUri().toString() });

    Properties properties = loader.loadAndDecryptProperties();

    // Both files set shared, and the second file's value wins.
    assertEquals("second", properties.getProperty("shared"));
    assertEquals("hunter2", properties.getProperty("secret"));
    // The password entry itself stays in the result as plain text.
    assertEquals(PASSWORD, properties.getProperty("crypto.password"));
    // decryptProperties on the collected values returns only the entries it decrypted, here just
    // secret, while loadAndDecryptProperties returned every key.
    assertEquals(Set.of("secret"),
        loader.decryptProperties(loader.collectProperties()).stringPropertyNames());
  }

  @Test
  void missingFileFails() {
    String missing = dir.resolve("missing.properties").toUri().toString();
    PropertyLoader loader = new PropertyLoader(() -> new String[] { missing });

    // A missing file makes loading throw an unchecked exception instead of returning empty
    // properties.
    assertThrows(RuntimeException.class, loader::loadAndDecryptProperties);
  }
}
