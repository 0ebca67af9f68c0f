/*
 * Checks AppConfigMapAdapter against one fixed map of raw values. The covered behaviours are typed
 * getters that trim and convert strings, and a missing key that is empty for getProperty but an
 * error for getString. Key search and the Properties view are also checked, as is list and map
 * splitting with trimmed elements and lower-cased map keys. The last test runs the AppConfig base
 * map getter through an anonymous subclass that only forwards four accessors to the adapter.
 */
package com.vallalor.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class AppConfigMapAdapterTest {
  /**
   * The values are mixed on purpose: " 42 " has spaces, big is an Integer rather than a string,
   * half has nothing after write=, and map keys differ in case and spacing.
   */
  private final AppConfigMapAdapter config = new AppConfigMapAdapter(Map.of(
      "flag", "TRUE", "other", "yes", "count", " 42 ", "big", 5, "ratio", "1.5", "name", "svc",
      "hosts", " a, b ,c ", "limits", "Read=1,write=2", "half", "read=1,write=",
      "spaced", "a = x, B=y"));

  @Test
  void readsTypedValues() {
    assertTrue(config.getBool("flag"));
    // Only "true" in any case is true; "yes" reads as false rather than failing.
    assertFalse(config.getBool("other"));
    // The spaces around 42 are trimmed before parsing.
    assertEquals(42, config.getInt("count"));
    // The stored Integer 5 is widened and returned as a Long.
    assertEquals(5L, config.getLong("big"));
    assertEquals(1.5f, config.getFloat("ratio"));
    assertEquals(1.5, config.getDouble("ratio"));
    assertEquals("svc", config.getString("name"));
    assertEquals(Optional.of(42), config.getProperty("count", Integer.class));
    // An absent key gives an empty Optional here, whereas getString on the same key throws.
    assertEquals(Optional.empty(), config.getProperty("absent", Integer.class));
  }

  @Test
  void refusesMissingRequiredKeyAndUnsupportedType() {
    assertThrows(NoSuchElementException.class, () -> config.getString("absent"));
    // The primitive int.class is refused with IllegalArgumentException even though Integer.class
    // works for the same key.
    assertThrows(IllegalArgumentException.class, () -> config.getRequiredProperty("count", int.class));
  }

  @Test
  void listsMatchingKeysAndAllProperties() {
    // Of all the keys, only hosts and half start with "h".
    assertEquals(Set.of("hosts", "half"), config.getMatchingKeys(key -> key.startsWith("h")));
    Properties all = config.getAllProperties();
    assertEquals(config.getMatchingKeys(key -> true), all.stringPropertyNames());
    assertEquals("5", all.getProperty("big"));
  }

  @Test
  void splitsListsAndMaps() {
    assertEquals(List.of("a", "b", "c"), config.getPropertyAsList("hosts", String.class));
    assertEquals(Map.of("read", 1, "write", 2),
        config.getPropertyAsMap("limits", String.class, Integer.class, ",", "="));
    // An absent key gives an empty list, not an exception.
    assertEquals(List.of(), config.getPropertyAsList("absent", String.class));
    // The entry write= has no value after the separator, so converting it to Integer makes the
    // whole map call fail.
    assertThrows(IllegalArgumentException.class,
        () -> config.getPropertyAsMap("half", String.class, Integer.class, ",", "="));
    // "a = x" is trimmed on both sides and "B" is lower-cased, giving keys a and b.
    assertEquals(Map.of("a", "x", "b", "y"),
        config.getPropertyAsMap("spaced", String.class, String.class, ",", "="));
  }

  @Test
  void baseMapGetterReadsThroughSubclassAccessors() {
    // Only these four methods are overridden, so getPropertyAsMap runs AppConfig's own version,
    // which must build the map from these accessors alone.
    AppConfig base = new AppConfig() {
      @Override
      public Set<String> getMatchingKeys(Predicate<String> pred) {
        return config.getMatchingKeys(pred);
      }

      @Override
      public <T> Optional<T> getProperty(String key, Class<T> type) {
        return config.getProperty(key, type);
      }

      @Override
      public <T> T getRequiredProperty(String key, Class<T> type) {
        return config.getRequiredProperty(key, type);
      }

      @Override
      public <T> List<T> getPropertyAsList(String key, Class<T> type, String separator) {
        return config.getPropertyAsList(key, type, separator);
      }
    };
    assertEquals(Map.of("read", 1, "write", 2),
        base.getPropertyAsMap("limits", String.class, Integer.class, ",", "="));
  }
}
