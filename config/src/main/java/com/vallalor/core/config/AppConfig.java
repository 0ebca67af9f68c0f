package com.vallalor.core.config;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

/** Base AppConfig implementing the typed getters on top of the abstract property accessors. */
public abstract class AppConfig implements IAppConfig {

  /** Load a required Boolean property. */
  @Override
  public Boolean getBool(String key) {
    // All the typed getters go through getRequiredProperty, so how a missing key or an
    // unconvertible value is handled is decided by the subclass.
    return getRequiredProperty(key, Boolean.class);
  }

  /** Load a required String property. */
  @Override
  public String getString(String key) {
    return getRequiredProperty(key, String.class);
  }

  /** Load a required Integer property. */
  @Override
  public Integer getInt(String key) {
    return getRequiredProperty(key, Integer.class);
  }

  /** Load a required Long property. */
  @Override
  public Long getLong(String key) {
    return getRequiredProperty(key, Long.class);
  }

  /** Load a required Double property. */
  @Override
  public Double getDouble(String key) {
    return getRequiredProperty(key, Double.class);
  }

  /** Load a required Float property. */
  @Override
  public Float getFloat(String key) {
    return getRequiredProperty(key, Float.class);
  }

  /**
   * Reads the property as a list, splitting the value at commas.
   */
  @Override
  public <T> List<T> getPropertyAsList(String key, Class<T> type) {
    // A comma is the default separator, so "a,b" is read as two elements.
    return getPropertyAsList(key, type, ",");
  }

  /**
   * Reads the property as a map.
   */
  @Override
  public <T, U> Map<T, U> getPropertyAsMap(
      String key, Class<T> keyType, Class<U> valueType, String elementsSeparator,
      String keyValueSeparator) {
    return PropertyExtractor.extractPropertyAsMap(getAllProperties(), key, keyType, valueType,
        elementsSeparator, keyValueSeparator);
  }

  /** Gets the properties from the AppConfig as a Properties object */
  @Override
  public Properties getAllProperties() {
    // Every key is listed, then each value is read back as a String. Keys whose lookup yields an
    // empty Optional are left out of the result.
    Set<String> allKeys = getMatchingKeys(anyKey -> true);
    Properties ret = new Properties();

    for (String key : allKeys) {
      Optional<String> strValue = getProperty(key, String.class);
      strValue.ifPresent(val -> ret.setProperty(key, val));
    }
    return ret;
  }
}
