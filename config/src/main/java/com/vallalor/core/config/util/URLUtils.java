package com.vallalor.core.config.util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class URLUtils {

  /** Returns the Path of a file: URL string. A malformed URL throws IOException. */
  public static Path fileUrlToPath(String url) throws IOException {
    try {
      return Paths.get(new URL(url).toURI());
    } catch (URISyntaxException | IllegalArgumentException e) {
      throw new IOException("Not a file URL: " + url, e);
    }
  }
}
