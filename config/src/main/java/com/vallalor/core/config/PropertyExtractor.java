package com.vallalor.core.config;

import com.vallalor.core.config.converter.ConverterMap;
import com.vallalor.core.config.converter.IValueConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public abstract class PropertyExtractor {
  private static final ConverterMap CONVERTERS = new ConverterMap();

  /**
   * Every key is cast to String, so a map with a non-String key throws ClassCastException.
   */
  public static Set<String> getMatchingKeys(Map<?, Object> properties, Predicate<String> pred) {
    Set<String> result = new HashSet<>();
    for (Object o : properties.keySet()) {
      String keyName = (String) o;
      if (pred.test(keyName)) {
        result.add(keyName);
      }
    }
    return result;
  }

  /**
   * Reads a required property from the properties reference.
   *
   * @param key Name of the property to read.
   * @param type Type comparison used to pick the converter.
   *
   * @return The converted property.
   *
   * @throws NoSuchElementException
   *     If the key does not exist.
   * @throws IllegalArgumentException
   *     If the type is not supported, or if the value can't be converted.
   */
  static <T> T extractRequiredProperty(Map<?, Object> properties, String key, Class<T> type) {
    // containsKey is used, so a key mapped to null counts as present and its null is passed to the
    // converter.
    if (properties.containsKey(key)) {
      Object value = properties.get(key);
      IValueConverter<T> converter = CONVERTERS.findConverter(type);

      return converter.convert(value);
    }

    throw new NoSuchElementException("Reading non-existent " + type.getName() + " key: " + key);
  }

  /**
   * Reads an optional property from the properties reference.
   *
   * @param key Name of the property to read.
   * @param type Type comparison used to pick the converter.
   *
   * @return Optional with value if the key exists, or else empty.
   *
   * @throws IllegalArgumentException If the type is not supported, or if the value can't be
   *                                  converted.
   */
  static <T> Optional<T> extractProperty(Map<?, Object> properties, String key, Class<T> type) {
    if (properties.containsKey(key)) {
      Object value = properties.get(key);
      IValueConverter<T> converter = CONVERTERS.findConverter(type);

      // ofNullable turns a null from the converter into an empty Optional instead of throwing.
      return Optional.ofNullable(converter.convert(value));
    }

    return Optional.empty();
  }

  /**
   * Reads the property as a list, splitting the value at the separator and trimming each element.
   * Returns an empty list if the key is missing or the value is blank.
   */
  static <T> List<T> extractPropertyAsList(Map<?, Object> properties,
      String key, Class<T> type, String separator) {
    if (properties.containsKey(key)) {
      // The value must be a String, and other types fail the cast.
      String valueString = ((String)properties.get(key)).trim();

      if (!valueString.isEmpty()) {
        IValueConverter<T> converter = CONVERTERS.findConverter(type);
        // split takes a regex, so separators such as "." or "|" must be escaped. "a, b ,c" with
        // "," gives [a, b, c]. Trailing empty pieces are dropped, but "a,,b" passes an empty
        // middle element to the converter.
        String[] values = valueString.split(separator);
        return Arrays.stream(values)
            .map(String::trim)
            .map(converter::convert)
            .collect(Collectors.toList());
      }
    }

    return Collections.emptyList();
  }

  /**
   * Reads the property as a map with unique keys.
   *
   * <p>Key-value pairs are separated by a separator. value is separated from key with a separator.</p>
   *
   * <p><b>Note:</b> Keys are normalized (will be in lowercase).</p>
   */
  public static <T, U> Map<T, U> extractPropertyAsMap(Map<?, Object> properties,
      String key, Class<T> keyType, Class<U> valueType, String elementsSeparator, String keyValueSeparator) {
    if (properties.containsKey(key)) {
      String valueString = ((String) properties.get(key)).trim();

      if (!valueString.isEmpty()) {
        // Keys are lowercased, and keys and values trimmed. "A=1, b = 2" with "," and "=" gives
        // {a=1, b=2}. Parts after the second are dropped: "k=v=w" maps k to v.
        // Keys that collide after lowercasing, as in "A=1,a=2", make toMap throw
        // IllegalStateException.
        Map<String, String> propsMap = Arrays
            .stream(valueString.split(elementsSeparator))
            .map(s -> s.split(keyValueSeparator))
            .collect(Collectors.toMap(split -> split[0].trim().toLowerCase(),
                split -> split.length > 1 ? split[1].trim() : ""));
        IValueConverter<T> keyConverter = CONVERTERS.findConverter(keyType);
        IValueConverter<U> valueConverter = CONVERTERS.findConverter(valueType);
        Map<T, U> convertedMap = new HashMap<>();

        propsMap.forEach((k, v) -> {
          // A pair with no value was stored as "" above, so "k" alone or "k=" ends up failing
          // here.
          if (k.isEmpty() || v.isEmpty()) {
            throw new IllegalArgumentException("empty key or value is not allowed.");
          }
          // If two keys convert to the same value, the later one silently overwrites the earlier.
          convertedMap.put(keyConverter.convert(k), valueConverter.convert(v));
        });
        return convertedMap;
      }
    }
    return Collections.emptyMap();
  }
}
