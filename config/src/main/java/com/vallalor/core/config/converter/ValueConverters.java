/*
 * Factory methods for the built-in converters used by ConverterMap. The four numeric converters
 * share NumericConverter and differ only in the target class, the string parser and the Number
 * conversion method. The Boolean and String converters are lambdas with their own null handling.
 */
package com.vallalor.core.config.converter;

import com.vallalor.core.config.util.BooleanUtils;

abstract class ValueConverters {

    static IValueConverter<Integer> getIntegerConverter() {
        return new NumericConverter<>(Integer.class, Integer::parseInt, Number::intValue);
    }

    static IValueConverter<Long> getLongConverter() {
        return new NumericConverter<>(Long.class, Long::parseLong, Number::longValue);
    }

    static IValueConverter<Float> getFloatConverter() {
        return new NumericConverter<>(Float.class, Float::parseFloat, Number::floatValue);
    }

    static IValueConverter<Double> getDoubleConverter() {
        return new NumericConverter<>(Double.class, Double::parseDouble, Number::doubleValue);
    }

    static IValueConverter<Boolean> getBooleanConverter() {
        return value -> {
            if (value == null) {
                // Unlike the numeric converters, a missing value yields false, so this converter
                // never returns null.
                return false;
            }

            if (value instanceof Boolean) {
                return ((Boolean)value).booleanValue();
            }

            if (value instanceof String) {
                return BooleanUtils.toBool(((String)value).trim());
            }

            // Any other type, including numbers such as 1, gives false rather than an exception.
            return false;
        };
    }

    static IValueConverter<String> getStringConverter() {
        return value -> {
            if (value == null) {
                return null;
            }

            // Non-String values use their toString form, so Integer 5 becomes "5".
            return value instanceof String ? (String)value : value.toString();
        };
    }

}
