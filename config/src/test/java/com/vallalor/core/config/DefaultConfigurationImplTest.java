/*
 * Checks DefaultConfigurationImpl after postInjectionInitialization. It loads the files named as
 * file URIs by the config.properties and connections.properties system properties. The connections
 * value wins on a shared key, and ENC(...) values are decrypted with the password from
 * config.properties. It also checks that an unset system property is skipped and that a null
 * crypto provider is refused.
 */
package com.vallalor.core.config;

import static com.vallalor.core.config.TestCrypto.PASSWORD;
import static com.vallalor.core.config.TestCrypto.encrypted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultConfigurationImplTest {
  @TempDir
  Path dir;

  /**
   * System properties are JVM-wide, so they are cleared after each test to keep one test's file
   * URIs from reaching the next.
   */
  @AfterEach
  void clearSystemProperties() {
    System.clearProperty("config.properties");
    System.clearProperty("connections.properties");
  }

  @Test
  void mergesBothFilesAndDecrypts() throws Exception {
    Path config = Files.write(dir.resolve("config.properties"),
        List.of("crypto.password=" + PASSWORD, "shared=config", "name=app"));
    Path connections = Files.write(dir.resolve("connections.properties"),
        List.of("shared=connections", "db.password=" + encrypted("hunter2")));
    System.setProperty("config.properties", config.toUri().toString());
    System.setProperty("connections.properties", connections.toUri().toString());

    DefaultConfigurationImpl configuration = new DefaultConfigurationImpl();
    configuration.postInjectionInitialization();

    assertEquals("app", configuration.getString("name"));
    // shared is set in both files and comes back as "connections", so the connections file is
    // applied after the config file.
    assertEquals("connections", configuration.getString("shared"));
    // The password needed to decrypt this value lives in the other file, so decryption works
    // across the merged files.
    assertEquals("hunter2", configuration.getString("db.password"));
  }

  @Test
  void skipsUnsetSystemProperty() throws Exception {
    // Only config.properties is set; the missing connections.properties property must not make
    // loading fail.
    Path config = Files.write(dir.resolve("config.properties"), List.of("name=app"));
    System.setProperty("config.properties", config.toUri().toString());

    DefaultConfigurationImpl configuration = new DefaultConfigurationImpl();
    configuration.postInjectionInitialization();

    assertEquals("app", configuration.getString("name"));
  }

  @Test
  void refusesNullCryptoProvider() {
    // Any RuntimeException is accepted; the exact type is not pinned.
    assertThrows(RuntimeException.class, () -> new DefaultConfigurationImpl().setCryptoProvider(null));
  }
}
