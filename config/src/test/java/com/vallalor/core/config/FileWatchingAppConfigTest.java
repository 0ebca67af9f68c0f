/*
 * Checks that FileWatchingAppConfig reads both configuration files at construction. After init,
 * rewriting one file must reload it and call the reload listener with its path on a separate
 * thread. The reload drops keys the new file no longer has, while values from the other file stay.
 * close must then end that watcher thread.
 */
package com.vallalor.core.config;

import static com.vallalor.core.config.TestCrypto.PASSWORD;
import static com.vallalor.core.config.TestCrypto.encrypted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileWatchingAppConfigTest {
  @TempDir
  Path dir;

  @AfterEach
  void clearSystemProperties() {
    System.clearProperty("config.properties");
    System.clearProperty("connections.properties");
  }

  @Test
  void readsBothFilesAndReloadsRewrittenFile() throws Exception {
    Path config = Files.write(dir.resolve("config.properties"),
        List.of("crypto.password=" + PASSWORD, "shared=config", "old=1"));
    Path connections = Files.write(dir.resolve("connections.properties"),
        List.of("db.password=" + encrypted("hunter2")));
    System.setProperty("config.properties", config.toUri().toString());
    System.setProperty("connections.properties", connections.toUri().toString());

    FileWatchingAppConfig watching = new FileWatchingAppConfig();
    // Values are read right after construction, before init, so the first load does not depend on
    // the watcher.
    assertEquals("hunter2", watching.getString("db.password"));
    assertEquals("config", watching.getString("shared"));

    BlockingQueue<Path> reloaded = new LinkedBlockingQueue<>();
    AtomicReference<Thread> watcher = new AtomicReference<>();
    // The listener records its thread so the test can later check that close stopped it, and it
    // queues the path so the main thread can wait for the reload.
    watching.setReloadListener(path -> {
      watcher.set(Thread.currentThread());
      reloaded.add(path);
    });
    watching.init();
    // The rewrite keeps crypto.password, changes shared and leaves out old.
    Files.write(config, List.of("crypto.password=" + PASSWORD, "shared=changed"));

    // Waits at most 30 seconds for the listener; if it never fires, poll returns null and the
    // equality fails.
    assertEquals(config, reloaded.poll(30, TimeUnit.SECONDS));
    assertEquals("changed", watching.getString("shared"));
    // old is gone after the reload, so the reloaded file replaces its earlier values rather than
    // being merged into them.
    assertEquals(Optional.empty(), watching.getProperty("old", String.class));
    // The value from connections.properties survives a reload of the other file.
    assertEquals("hunter2", watching.getString("db.password"));

    watching.close();
    // The join is bounded to 10 seconds, so a watcher that ignores close fails the next assertion
    // instead of hanging the test.
    watcher.get().join(10_000);
    assertFalse(watcher.get().isAlive());
  }
}
