/*
 * Maps a target class to the converter that turns a raw property value into that type. The
 * no-argument constructor registers the built-in converters for String, Boolean, Integer, Long,
 * Float and Double. The other constructor copies the given map and wraps the copy read-only, so
 * later changes to the caller's map do not affect lookups.
 */
package com.vallalor.core.config.converter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConverterMap {

    private final Map<Class<?>, IValueConverter<?>> m_converters;

    public ConverterMap() {
        this(createConverters());
    }

    public ConverterMap(Map<Class<?>, IValueConverter<?>> converters) {
        m_converters = Collections.unmodifiableMap(new HashMap<>(converters));
    }

    @SuppressWarnings("unchecked")
    public <T> IValueConverter<T> findConverter(Class<T> clazz) {
        // The match is on the exact class key, so int.class or a subclass is not found; a miss
        // throws instead of returning null. The unchecked cast depends on each key being paired
        // with a converter for that same type.
        IValueConverter<T> converter = (IValueConverter<T>)m_converters.get(clazz);
        if (converter == null) {
            throw new IllegalArgumentException("Unexpected property type: " + clazz);
        }
        return converter;
    }

    static Map<Class<?>, IValueConverter<?>> createConverters() {
        Map<Class<?>, IValueConverter<?>> converters = new HashMap<>();
        converters.put(String.class, ValueConverters.getStringConverter());
        converters.put(Boolean.class, ValueConverters.getBooleanConverter());
        converters.put(Integer.class, ValueConverters.getIntegerConverter());
        converters.put(Long.class, ValueConverters.getLongConverter());
        converters.put(Float.class, ValueConverters.getFloatConverter());
        converters.put(Double.class, ValueConverters.getDoubleConverter());
        return converters;
    }

}
