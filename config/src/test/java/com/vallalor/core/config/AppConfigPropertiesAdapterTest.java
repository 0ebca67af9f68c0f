/*
 * Checks that AppConfigPropertiesAdapter reads boolean, long and list values from a plain
 * Properties object.
 */
package com.vallalor.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class AppConfigPropertiesAdapterTest {

  @Test
  void readsTypedValuesFromProperties() {
    Properties properties = new Properties();
    properties.setProperty("flag", "true");
    properties.setProperty("port", "8080");
    properties.setProperty("hosts", "a|b");
    AppConfigPropertiesAdapter config = new AppConfigPropertiesAdapter(properties);

    assertTrue(config.getBool("flag"));
    assertEquals(8080L, config.getLong("port"));
    // The separator is escaped as \\|, and it splits "a|b" at the pipe as a regular expression
    // would.
    assertEquals(List.of("a", "b"), config.getPropertyAsList("hosts", String.class, "\\|"));
  }
}
