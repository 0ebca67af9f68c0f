package com.vallalor.core.config.util;

public abstract class BooleanUtils {

  /** "true" in any case is true, any other text is false. */
  public static boolean toBool(String value) {
    return Boolean.parseBoolean(value);
  }
}
