package com.vallalor.core.config;

import com.vallalor.core.config.util.URLUtils;
import com.vallalor.crypto.CryptoFactory;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class takes file paths given in system properties and loads them into AppConfig.
 */
@Deprecated
public class DefaultConfigurationImpl extends AppConfigPropertiesAdapter implements IAppConfig {
  private static final Logger LOGGER = LoggerFactory.getLogger(DefaultConfigurationImpl.class);

  /**
   * Exception message used when trying to set an undefined crypto provider.
   */
  private static final String CRYPTO_PROVIDER_UNDEFINED_MSG =
      "Configuration crypto provider is undefined";

  /** Names of the system properties holding the locations of the properties files. */
  protected static final String[] APP_PROPERTIES = {
      "config.properties",
      "connections.properties"
  };

  /** <b>Crypto</b>: Used to determine if values should be decrypted as they are read. */
  protected IConfigurationCryptoProvider m_cryptoProvider;

  /** Initializes the AppConfigPropertiesAdapter with a null properties object. */
  public DefaultConfigurationImpl() {
    super(null);
    // Does not load properties here so that:
    // 1. It happens after the object is injected
    // 2. Depends on System.getProperty()
  }

  /** Finish loading the properties and hook up crypto. */
  @PostConstruct
  public final void postInjectionInitialization() {
    // Runs once after injection. Until then the adapter was built with null and no files have been
    // read.
    loadAllProperties();
  }

  /**
   * Collects, decrypts, and combines the properties provided by this implementation.
   */
  protected void loadAllProperties() {
    // Decryption runs on the merged set, so the crypto provider is built from the keys of all
    // files combined.
    Properties allProperties = collectProperties();

    // Combine all properties into a single properties object for easy usage
    m_properties = decryptProperties(allProperties);
  }

  /**
   * Collects all the properties from the properties files at the configured URLs.
   *
   * <p>Empty or missing URLs are logged and skipped.
   *
   * @return All properties collected into a single instance.
   */
  protected Properties collectProperties() {
    Properties allProperties = new Properties();

    List<String> propertyUrls = getPropertyFileLocationUrls();
    for (String propsUrl : propertyUrls) {
      if (!stringIsNullOrEmpty(propsUrl)) {
        Path absolute = convertUrlStringToPath(propsUrl);
        // Files are merged in APP_PROPERTIES order. A key present in both files takes the value
        // from connections.properties.
        allProperties.putAll(loadProperties(absolute));
      } else {
        // An unset system property is only logged, and loading continues with the remaining files.
        LOGGER.error("Empty url for required production configuration properties");
      }
    }
    return allProperties;
  }

  /**
   * Gets the Path from a Filesystem URL string.
   *
   * @param urlAsString
   *        The Filesystem URL.
   *
   * @return The file pointed to by the URL.
   */
  protected Path convertUrlStringToPath(String urlAsString) {
    try {
      return URLUtils.fileUrlToPath(urlAsString);
    } catch (IOException e) {
      // The checked exception becomes unchecked, so a malformed URL aborts
      // postInjectionInitialization.
      throw new RuntimeException(e);
    }
  }

  /**
   * Finds all of the String URLs for the properties files to load.
   *
   * <p>Should use system properties to determine the locations.
   *
   * @return String urls of the properties files.
   */
  protected List<String> getPropertyFileLocationUrls() {
    // An element is null when its system property is not set. collectProperties skips those
    // elements.
    return Arrays
        .stream(APP_PROPERTIES)
        .map(System::getProperty)
        .collect(Collectors.toList());
  }

  /**
   * Loads the properties using the given path to the properties file.
   *
   * @param path
   *        The path to the properties file.
   *
   * @return A Properties object that was loaded from the properties file using the given path.
   */
  Properties loadProperties(Path path) {
    // try-with-resources closes the stream on success and on both failure paths.
    try (InputStream propsStream = new FileInputStream(path.toFile())) {
      Properties properties = new Properties();
      properties.load(propsStream);
      return properties;
    } catch (FileNotFoundException nfe) {
      // A missing or unreadable file is logged and then rethrown. Unlike an empty URL, it aborts
      // the whole load.
      LOGGER.error("Properties file not found: " + path, nfe);
      throw new RuntimeException(nfe);
    } catch (IOException ex) {
      LOGGER.error("Could not load properties file: " + path, ex);
      throw new RuntimeException(ex);
    }
  }

  /**
   * Decrypts all properties that are marked encrypted.
   *
   * @param properties Combined Properties object.
   *
   * @return decrypted properties object with decrypted values.
   */
  protected Properties decryptProperties(Properties properties) {
    // The provider is built from the same, still encrypted properties it then decrypts. It
    // replaces any provider given to setCryptoProvider.
    initializeCrypto(properties);

    // Find and decrypt all necessary properties
    Set<String> keys = properties.stringPropertyNames();
    // stringPropertyNames returns a set detached from the Properties object, so setProperty inside
    // the loop is allowed. Values are replaced in place.
    for (String key : keys) {
      String value = properties.getProperty(key);
      properties.setProperty(key, (String) m_cryptoProvider.decryptValueIfNecessary(key, value));
    }

    return properties;
  }

  /** Sets the configuration crypto provider to use for this set of configurations. */
  @Deprecated
  public void setCryptoProvider(IConfigurationCryptoProvider provider) {
    // A null provider is rejected here, so the field is only ever set to a non-null value through
    // this setter.
    if (provider == null) {
      throw new RuntimeException(CRYPTO_PROVIDER_UNDEFINED_MSG);
    }
    m_cryptoProvider = provider;
  }

  /** Creates the crypto provider from the given properties. */
  protected void initializeCrypto(Properties properties) {
    m_cryptoProvider = CryptoFactory.initializeCrypto(properties);
  }

  /**
   * Returns true if the string is null or empty.
   *
   * @param str String to test.
   *
   * @return true if the string is null or empty.
   */
  private static boolean stringIsNullOrEmpty(String str) {
    return str == null || str.isEmpty();
  }
}
