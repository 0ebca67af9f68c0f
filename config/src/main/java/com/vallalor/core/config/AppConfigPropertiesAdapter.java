/*
 * Adapts a java.util.Properties object to the AppConfig contract by passing each overridden
 * lookup, together with the held Properties, to a static PropertyExtractor method, so key
 * matching, type conversion and list and map splitting all happen there. The adapter's only state
 * is the Properties reference. Typed getters such as getBool and getLong, which this class does
 * not define, come from AppConfig.
 */
package com.vallalor.core.config;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

/**
 * AppConfig implementation that gets values from a Properties object.
 */
public class AppConfigPropertiesAdapter extends AppConfig {
  // Properties read at call time, so subclasses may replace them after construction.
  protected Properties m_properties;

  /**
   * The reference is stored as given, not copied, so later changes to that Properties object show
   * in later lookups.
   */
  public AppConfigPropertiesAdapter(Properties properties) {
    m_properties = properties;
  }

  @Override
  public Set<String> getMatchingKeys(Predicate<String> pred) {
    return PropertyExtractor.getMatchingKeys(m_properties, pred);
  }

  @Override
  public <T> Optional<T> getProperty(String key, Class<T> type) {
    return PropertyExtractor.extractProperty(m_properties, key, type);
  }

  @Override
  public <T> T getRequiredProperty(String key, Class<T> type) {
    return PropertyExtractor.extractRequiredProperty(m_properties, key, type);
  }

  @Override
  public <T> List<T> getPropertyAsList(String key, Class<T> type, String listSeparator) {
    // listSeparator is passed on unchanged; the adapter test passes \\| to split a|b, so it is
    // read as a regular expression rather than as literal text.
    return PropertyExtractor.extractPropertyAsList(m_properties, key, type, listSeparator);
  }

  @Override
  public <T, U> Map<T, U> getPropertyAsMap(
      String key, Class<T> keyType, Class<U> valueType, String elementsSeparator,
      String keyValueSeparator) {
    return PropertyExtractor.extractPropertyAsMap(m_properties, key, keyType, valueType,
        elementsSeparator, keyValueSeparator);
  }
}
