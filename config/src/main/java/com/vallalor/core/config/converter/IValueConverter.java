package com.vallalor.core.config.converter;

/** Converts a raw property value to the type T. */
public interface IValueConverter<T> {

  T convert(Object value);
}
