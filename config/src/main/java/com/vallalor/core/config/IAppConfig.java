/*
 * Declares typed read access to configuration: single values by key as Boolean, String or a number
 * type, or as any Class through getProperty, lists and maps split from one value, key search by
 * predicate, and a whole Properties view.
 */
package com.vallalor.core.config;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

/** Typed read access to configuration properties. */
public interface IAppConfig {

  Boolean getBool(String key);

  String getString(String key);

  Integer getInt(String key);

  Long getLong(String key);

  Double getDouble(String key);

  Float getFloat(String key);

  <T> List<T> getPropertyAsList(String key, Class<T> type);

  <T> List<T> getPropertyAsList(String key, Class<T> type, String listSeparator);

  <T, U> Map<T, U> getPropertyAsMap(
      String key, Class<T> keyType, Class<U> valueType, String elementsSeparator,
      String keyValueSeparator);

  /**
   * In the map adapter test the returned key set equals getMatchingKeys with an always-true
   * predicate, and a non-string value such as 5 comes back as the text "5".
   */
  Properties getAllProperties();

  Set<String> getMatchingKeys(Predicate<String> pred);

  <T> Optional<T> getProperty(String key, Class<T> type);

  <T> T getRequiredProperty(String key, Class<T> type);
}
