package com.vallalor.core.config;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * AppConfig implementation that gets values from a Map.
 */
public class AppConfigMapAdapter extends AppConfig {
  // Map with properties.
  protected Map<String, Object> m_propertyMap = null;

  /**
   * Creates a new AppConfig implementation that reads values from a map.
   *
   * <p>Works best with immutable or unmodifiable maps, so that the values don't change "behind the
   * scenes".
   */
  public AppConfigMapAdapter(Map<String, Object> map) {
    // The map is kept by reference, not copied, so later changes to it show up in every read.
    m_propertyMap = map;
  }

  /**
   * Returns the same map the adapter reads from, so changes made through it affect later lookups.
   */
  public Map<String, Object> getPropertyMap() {
    return m_propertyMap;
  }

  @Override
  public Set<String> getMatchingKeys(Predicate<String> pred) {
    // Every accessor delegates to PropertyExtractor on this map with no locking of its own.
    return PropertyExtractor.getMatchingKeys(m_propertyMap, pred);
  }

  @Override
  public <T> Optional<T> getProperty(String key, Class<T> type) {
    return PropertyExtractor.extractProperty(m_propertyMap, key, type);
  }

  @Override
  public <T> T getRequiredProperty(String key, Class<T> type) {
    return PropertyExtractor.extractRequiredProperty(m_propertyMap, key, type);
  }

  @Override
  public <T> List<T> getPropertyAsList(String key, Class<T> type, String listSeparator) {
    return PropertyExtractor.extractPropertyAsList(m_propertyMap, key, type, listSeparator);
  }

  @Override
  public <T, U> Map<T, U> getPropertyAsMap(
      String key, Class<T> keyType, Class<U> valueType, String elementsSeparator,
      String keyValueSeparator) {
    return PropertyExtractor.extractPropertyAsMap(m_propertyMap, key, keyType, valueType,
        elementsSeparator, keyValueSeparator);
  }
}
