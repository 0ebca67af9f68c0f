/*
 * Converts a raw value to one numeric type. The checks run in a fixed order: null, already the
 * target type, any other Number, then String.
 */
package com.vallalor.core.config.converter;

import java.util.function.Function;

public class NumericConverter<T extends Number> implements IValueConverter<T> {

    private final Class<T> m_typeClass;
    private final Function<String, T> m_parser;
    private final Function<Number, T> m_numberConverter;

    NumericConverter(Class<T> typeClass, Function<String, T> parser, Function<Number, T> numberConverter) {
        m_typeClass = typeClass;
        m_parser = parser;
        m_numberConverter = numberConverter;
    }

    @Override
    public T convert(Object value) {
        if (value == null) {
            return null;
        }

        if (m_typeClass.isAssignableFrom(value.getClass())) {
            return m_typeClass.cast(value);
        }

        if (value instanceof Number) {
            // Other Number types are narrowed or widened by the supplied method and can overflow
            // silently. For example, Long 3000000000 through intValue gives -1294967296.
            return m_numberConverter.apply((Number)value);
        }

        if (value instanceof String) {
            String valueStr = ((String)value).trim();
            // Whitespace-only text becomes null rather than a parse error, and " 42 " parses as
            // 42. Malformed text lets the parser's exception propagate.
            return valueStr.isEmpty() ? null : m_parser.apply(valueStr);
        }

        throw new IllegalArgumentException("Unexpected property type: " + value.getClass());
    }

}
