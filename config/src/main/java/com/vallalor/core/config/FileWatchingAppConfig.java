/*
 * Loads the properties files named by system properties into one merged Properties object and
 * reloads a file whenever its directory reports it created or modified. The constructor resolves
 * each URL, records file name to parent directory, and loads each file without events. init() then
 * registers those directories with a WatchService and starts a daemon thread running run(), which
 * maps each event's file name back to a path and calls load with events on. Each load replaces the
 * keys that file contributed, decrypting values first when config.properties is known. Readers go
 * through PropertyExtractor while holding the same lock.
 */
package com.vallalor.core.config;

import com.vallalor.core.config.util.URLUtils;
import com.vallalor.crypto.CryptoFactory;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** File watching config implementation. */
public class FileWatchingAppConfig extends AppConfig
    implements IAppConfig, Runnable, Closeable, AutoCloseable {

  private static final Logger LOGGER = LoggerFactory.getLogger(FileWatchingAppConfig.class);

  /**
   * Gives each instance's watcher thread a distinct numeric suffix in its name.
   */
  private static final AtomicInteger INSTANCE_COUNTER = new AtomicInteger(0);

  private static final String PROPERTIES_FILE_KEY_WITH_CRYPTO_CONFIG = "config.properties";

  // If config.properties is not available, properties will be read without using crypto config.
  private Optional<Path> m_propertiesWithCryptoConfigPath;

  // Big fat lock protecting m_mergedProperties and m_pathToProperties
  protected Properties m_mergedProperties = new Properties();
  // Will only be accessed when a lock is held on m_mergedProperties
  private Map<Path, Properties> m_pathToProperties = new HashMap<>();

  /**
   * Keyed by bare file name, because watch events report only the name relative to the registered
   * directory; two watched files with the same name in different directories share one entry, and
   * the later one wins.
   */
  private Map<Path, Path> m_watchedConfigFiles;
  private WatchService m_watchService;
  /**
   * Only called for reloads triggered by watch events, never for the constructor's initial loads.
   */
  private IConfigReloadListener m_listener;

  public FileWatchingAppConfig() {
    this(Arrays.asList(PROPERTIES_FILE_KEY_WITH_CRYPTO_CONFIG, "connections.properties"));
  }

  public FileWatchingAppConfig(List<String> keys) {
    try {
      m_propertiesWithCryptoConfigPath = Optional.empty();
      // Only the "config.properties" entry can set the crypto path; if it is listed more than
      // once, the last one with a set system property wins.
      for (String prop : keys) {
        if (!PROPERTIES_FILE_KEY_WITH_CRYPTO_CONFIG.equals(prop)) {
          continue;
        }

        String propsUrl = System.getProperty(prop);
        if (propsUrl == null) {
          continue;
        }

        m_propertiesWithCryptoConfigPath = Optional.of(URLUtils.fileUrlToPath(propsUrl));
      }

      if (m_propertiesWithCryptoConfigPath.isPresent()) {
        LOGGER.info(
            "Will read crypto config from file: " + m_propertiesWithCryptoConfigPath.get());
      } else {
        LOGGER.info(
            "Properties with crypto config is not being watched, "
                + "will not use crypto while reading properties.");
      }

      // Unset system properties are logged and skipped. URL conversion failures abort construction
      // through propagateException, but an unreadable file is only logged inside load.
      m_watchedConfigFiles = new HashMap<>();
      for (String prop : keys) {
        String propsUrl = System.getProperty(prop);
        if (propsUrl == null) {
          LOGGER.info("Properties URL null for system property: " + prop);
          continue;
        }
        LOGGER.info("Watching config properties from URL " + propsUrl);

        Path absolute = URLUtils.fileUrlToPath(propsUrl);
        m_watchedConfigFiles.put(absolute.getFileName(), absolute.getParent());
        // Passes false because no listener can be set while the constructor is still running.
        load(absolute, false);
      }
    } catch (Exception e) {
      propagateException(e);
    }
  }

  @PostConstruct
  public void init() {
    try {
      m_watchService = FileSystems.getDefault().newWatchService();
      for (Path dir : m_watchedConfigFiles.values()) {
        dir.register(
            m_watchService,
            StandardWatchEventKinds.ENTRY_CREATE,
            StandardWatchEventKinds.ENTRY_MODIFY);
      }
    } catch (Exception e) {
      propagateException(e);
    }

    // The daemon flag keeps this thread from holding the JVM open. A failed registration throws
    // before the thread is started.
    Thread t = new Thread(this, "FileWatcherAppImpl-" + INSTANCE_COUNTER.getAndIncrement());
    t.setDaemon(true);
    t.start();
  }

  private void load(Path absolutePath, boolean sendEvents) {
    LOGGER.info("(Re)loading config file " + absolutePath);
    try (InputStream propsStream = new FileInputStream(absolutePath.toFile())) {
      Properties newProps = new Properties();
      newProps.load(propsStream);
      LOGGER.debug("Found {} properties in {}", newProps.size(), absolutePath.getFileName());
      LOGGER.trace("All property keys: {}", newProps.stringPropertyNames());
      // An empty read leaves the file's earlier values in place instead of removing them all.
      if (newProps.isEmpty()) {
        LOGGER.debug("Ignoring empty properties");
        return;
      }

      synchronized (m_mergedProperties) {
        // Example: the file previously held {a, b} and now holds {b, c}, so a is removed from the
        // merged set, then b and c are put.
        if (m_pathToProperties.containsKey(absolutePath)) {
          Properties currentProps = m_pathToProperties.get(absolutePath);
          Set<Object> diffKeys = setDifference(currentProps.keySet(), newProps.keySet());
          for (Object key : diffKeys) {
            LOGGER.trace(
                String.format(
                    "Removing config '%s' from %s",
                    key, absolutePath.getFileName()));
            m_mergedProperties.remove(key);
          }
        }
        // Values are decrypted before they are merged, so readers never see an encrypted value
        // from this file.
        decryptProperties(newProps);
        m_mergedProperties.putAll(newProps);
        m_pathToProperties.put(absolutePath, newProps);
      }

      // The listener runs after the lock is released, so it may read the config without blocking.
      if (m_listener != null && sendEvents) m_listener.configFileReloaded(absolutePath);

    } catch (IOException ex) {
      // On a read failure the merged values stay exactly as they were.
      LOGGER.error("Could not load properties file: " + absolutePath, ex);
    }
  }

  private void decryptProperties(Properties properties) throws IOException {
    if (!m_propertiesWithCryptoConfigPath.isPresent()) {
      return;
    }
    // The crypto settings are reread from disk on every load. If that file can't be read, the
    // IOException reaches load's catch and the whole reload is dropped.
    IConfigurationCryptoProvider cryptoProvider =
        constructConfigurationCryptoProviderFromProperties();
    // Find and decrypt all necessary properties
    Set<String> keys = properties.stringPropertyNames();
    for (String key : keys) {
      String value = properties.getProperty(key);
      properties.setProperty(key, (String) cryptoProvider.decryptValueIfNecessary(key, value));
    }
  }

  @Override
  public void run() {
    while (true) {

      if (null == m_watchService) continue;

      WatchKey key;
      try {
        // Blocks until a directory has events. close() makes this throw
        // ClosedWatchServiceException, which ends the thread.
        key = m_watchService.take();
      } catch (InterruptedException | ClosedWatchServiceException ex) {
        LOGGER.info("Stopped by exception. Message: {}", ex.getMessage());
        return;
      }

      for (WatchEvent<?> event : key.pollEvents()) {
        try {
          WatchEvent.Kind<?> kind = event.kind();

          // OVERFLOW carries no file name, so it can't be mapped to a watched file.
          if (kind == StandardWatchEventKinds.OVERFLOW) {
            continue;
          }

          @SuppressWarnings("unchecked")
          WatchEvent<Path> ev = (WatchEvent<Path>) event;
          Path filename = ev.context();

          // Other files in the same watched directory are ignored.
          if (m_watchedConfigFiles.containsKey(filename)) {
            Path absolute = m_watchedConfigFiles.get(filename).resolve(filename);
            load(absolute, true);
          } else if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Ignoring watch event for file " + filename);
          }
        } catch (Exception ex) {
          // The error is logged per event, so one bad event does not stop the loop or skip
          // reset().
          LOGGER.warn("Exception processing watch event", ex);
        }
      }
      // Re-arms the key; without it the directory would deliver no further events.
      key.reset();
    }
  }

  @Override
  @PreDestroy
  public void close() {
    // Tolerates close() being called when init() never ran.
    if (m_watchService != null)
      try {
        m_watchService.close();
      } catch (Exception err) {
        // close quietly
      }
  }

  public void setReloadListener(IConfigReloadListener listener) {
    m_listener = listener;
  }

  /**
   * Returns the lock object itself. Reads through it are only consistent if the caller
   * synchronizes on it.
   */
  public Properties getProperties() {
    return m_mergedProperties;
  }

  /**
   * m_pathToProperties is left unchanged, so a later reload of a file removes only the keys that
   * file previously loaded.
   */
  public void setProperties(Properties properties) {
    synchronized (m_mergedProperties) {
      m_mergedProperties.clear();
      m_mergedProperties.putAll(properties);
    }
  }

  @Override
  public Set<String> getMatchingKeys(Predicate<String> pred) {
    // Each accessor holds the lock through extraction and conversion, so it never sees a
    // half-applied reload.
    synchronized (m_mergedProperties) {
      return PropertyExtractor.getMatchingKeys(m_mergedProperties, pred);
    }
  }

  @Override
  public <T> Optional<T> getProperty(String key, Class<T> clazz) {
    synchronized (m_mergedProperties) {
      return PropertyExtractor.extractProperty(m_mergedProperties, key, clazz);
    }
  }

  @Override
  public <T> T getRequiredProperty(String key, Class<T> clazz) {
    synchronized (m_mergedProperties) {
      return PropertyExtractor.extractRequiredProperty(m_mergedProperties, key, clazz);
    }
  }

  @Override
  public <T> List<T> getPropertyAsList(String key, Class<T> clazz, String listSeparator) {
    synchronized (m_mergedProperties) {
      return PropertyExtractor.extractPropertyAsList(
          m_mergedProperties, key, clazz, listSeparator);
    }
  }

  @Override
  public <T, U> Map<T, U> getPropertyAsMap(
      String key,
      Class<T> keyClazz,
      Class<U> valueClazz,
      String elementsSeparator,
      String keyValueSeparator) {
    synchronized (m_mergedProperties) {
      return PropertyExtractor.extractPropertyAsMap(
          m_mergedProperties,
          key,
          keyClazz,
          valueClazz,
          elementsSeparator,
          keyValueSeparator);
    }
  }

  /**
   * Reads the crypto-config file fresh rather than using the merged values.
   */
  private IConfigurationCryptoProvider constructConfigurationCryptoProviderFromProperties()
      throws IOException {
    Properties properties = new Properties();
    try (InputStream inputStream =
        new FileInputStream(m_propertiesWithCryptoConfigPath.get().toFile())) {
      properties.load(inputStream);
    }
    return CryptoFactory.initializeCrypto(properties);
  }

  /**
   * Unchecked exceptions are rethrown as-is; checked ones are wrapped.
   */
  private static void propagateException(Exception e) {
    if (e instanceof RuntimeException) {
      throw (RuntimeException) e;
    }
    throw new RuntimeException(e);
  }

  /**
   * Returns the elements of A that are not in B; A itself is left unchanged because the work is
   * done on a copy.
   */
  private static <T> Set<T> setDifference(Set<T> A, Set<T> B) {
    Set<T> remove = new HashSet<>(A);
    remove.removeAll(B);
    return remove;
  }
}
