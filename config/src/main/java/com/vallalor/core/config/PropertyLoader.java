/*
 * Reads the property files named by a resolver, merges them into one Properties instance, and then
 * replaces encrypted values with their decrypted form. The resolver yields file URL strings, which
 * are converted to paths; each path is loaded into its own Properties and copied into the merged
 * set in resolver order. Decryption configures its crypto provider from the merged properties
 * themselves, so the crypto settings must come from one of the loaded files. A location that
 * cannot be converted or a file that cannot be read ends the whole load with a RuntimeException.
 */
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
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collection of methods for loading arrays of properties files,
 * decrypting them, and merging them into a single Properties instance.
 */
public class PropertyLoader {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(PropertyLoader.class);

    private final IPropertyFileLocationResolver m_resolver;

    public PropertyLoader(IPropertyFileLocationResolver resolver) {
        m_resolver = resolver;
    }

    /**
     * Loads and merges all resolved property files, then replaces encrypted values
     * with their decrypted form.
     */
    public Properties loadAndDecryptProperties() {
        Properties properties = collectProperties();

        // decryptProperties returns only the keys whose values were encrypted, so putAll
        // overwrites just those and leaves plain values as they were.
        properties.putAll(decryptProperties(properties));
        LOGGER.info("Properties are decrypted");

        return properties;
    }

    public Properties collectProperties() {
        Properties allProperties = new Properties();
        List<Path> fileLocations = getPropertyFileLocations();
        // Later files override earlier ones: if a key appears in two files, the value from the
        // file resolved last wins. An empty resolver result gives an empty Properties.
        for (Path fileLocation : fileLocations) {
            allProperties.putAll(loadProperties(fileLocation));
        }
        LOGGER.info("Properties are loaded and merged");
        return allProperties;
    }

    public List<Path> getPropertyFileLocations() {
        LOGGER.info("Resolving property file locations");
        // Each string must be a file URL; one bad entry aborts the whole list rather than being
        // skipped.
        return Arrays.stream(m_resolver.resolvePropertyFileLocations())
                .map(v -> convertUrlStringToPath(v)).collect(Collectors.toList());
    }

    public Properties loadProperties(Path path){
    	// try-with-resources closes the stream whether loading succeeds or fails. Both failure
    	// paths rethrow unchecked, so callers never get a partial result.
    	try (InputStream propsStream = new FileInputStream(path.toFile())){
            LOGGER.info("Loading properties: " + path);
    		Properties properties = new Properties();
    		properties.load(propsStream);
    		return properties;
    	}
    	catch (FileNotFoundException nfe) {
            LOGGER.error("Properties file not found: " + path, nfe);
		    throw new RuntimeException(nfe);
    	}
    	catch (IOException ex) {
    		LOGGER.error("Could not load properties file: " + path, ex);
    	    throw new RuntimeException(ex);
    	}
    }

    /**
     * Builds a new Properties instance holding the decrypted values of all encrypted properties.
     */
    public Properties decryptProperties(Properties properties) {
        Properties decryptedProperties = new Properties();

        // The provider is built from the same properties it is about to decrypt.
        IConfigurationCryptoProvider cryptoProvider = CryptoFactory.initializeCrypto(properties);

        // Need process every key separately since some values may be encrypted and others may not be
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key);
            // Set decrypted property only for encrypted values
            if (cryptoProvider.isEncryptedValue(value)) {
                LOGGER.info("Decrypting: {}", key);
                decryptedProperties.setProperty(key, String.valueOf(cryptoProvider.decryptValueIfNecessary(key, value)));
            }
        }

        return decryptedProperties;
    }

    private Path convertUrlStringToPath(String urlAsString) {
        try {
            return URLUtils.fileUrlToPath(urlAsString);
        } catch (IOException e) {
            LOGGER.error("Could not convert string to path", e);
            throw new RuntimeException(e);
        }
    }


    /**
     * Supplies the property file locations as URL strings; their order sets override precedence in
     * collectProperties.
     */
    public static interface IPropertyFileLocationResolver {
        public String[] resolvePropertyFileLocations();
    }

}
