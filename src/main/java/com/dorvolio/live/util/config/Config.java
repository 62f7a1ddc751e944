/*
 * Loads a Properties set, trying an external file first and then a classpath resource, and
 * provides getters that turn values into boxed numbers, enums, paths or sets. The constructor only
 * records the two resource names. init, which runs at once when immediatelyRead is true, does the
 * read and can be called again to reload. The getters that convert a single value return null when
 * no properties are loaded, and log a warning and return null when a present value cannot be
 * parsed.
 */
package com.dorvolio.live.util.config;

import com.dorvolio.live.client.connection.cometd.TransportType;
import com.dorvolio.live.client.game.PlayerColor;
import com.dorvolio.live.common.game.Variant2;
import com.dorvolio.live.tools.log.Logger2;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;

public class Config {
    private static final String LOG_PREFIX = Config.class.getSimpleName() + ": ";
    public static final Logger2 LOG = Logger2.forClass(Config.class);

    /**
     * Returns defaultValue only when value is null; for example, get(config.getInteger(k), 10)
     * yields 10 for a missing key.
     */
    public static <T> T get(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Splits on commas, trims each name and maps it with TransportType.valueOf, so an unknown or
     * empty name throws IllegalArgumentException and a null input throws NullPointerException. The
     * LinkedHashSet keeps the order of first appearance, and a name listed twice keeps only its
     * first position.
     */
    public static LinkedHashSet<TransportType> parseClientTransports(String sTransports) {
        LinkedHashSet<TransportType> transports = new LinkedHashSet<TransportType>();
        for (String transport : sTransports.split(",")) {
            transports.add(TransportType.valueOf(transport.trim()));
        }

        return transports;
    }

    /**
     * Tries the file path first; any exception there, including a missing file, logs a warning and
     * switches to the classpath resource. A missing resource makes getResourceAsStream return
     * null, so Properties.load fails. The method then logs an error and returns null, and callers
     * must treat null as no configuration.
     */
    public static Properties readProperties(String externalResourceName, String internalResourceName) {
        Properties properties = new Properties();
        try {
            try (FileInputStream in = new FileInputStream(externalResourceName)) {
                properties.load(in);
            }
            LOG.info(LOG_PREFIX + "Using configuration from: " + externalResourceName);
        } catch (Exception e) {
            try {
                if (LOG.isWarnEnabled()) {
                    LOG.warn(LOG_PREFIX + "Unable to read configuration from the external resource '" + externalResourceName + "': " + e.getMessage());
                }
                try (InputStream in = Config.class.getClassLoader().getResourceAsStream(internalResourceName)) {
                    properties.load(in);
                }
                LOG.info(LOG_PREFIX + "Using configuration from: " + internalResourceName);
            } catch (Exception e1) {
                if (LOG.isErrorEnabled()) {
                    LOG.error(LOG_PREFIX + "Unable to read configuration from the internal resource '" + internalResourceName + "': " + e1.getMessage());
                }
                // Null rather than a partly filled object; init and isInitialized use this null as
                // the not-loaded state.
                properties = null;
            }
        }
        return properties;
    }

    /**
     * Stores the names only; with immediatelyRead false, the getters see no properties until init
     * is called.
     */
    public Config(String externalResourceName, String internalResourceName, boolean immediatelyRead) {
        this.externalResourceName = externalResourceName;
        this.internalResourceName = internalResourceName;

        if (immediatelyRead) {
            init();
        }
    }

    /**
     * Only a present key is parsed, so a missing key gives null; Boolean.parseBoolean yields true
     * for "true" in any letter case and false for any other text.
     */
    public Boolean getBoolean(String propertyName) {
        Boolean result = null;

        try {
            if (properties != null && properties.getProperty(propertyName) != null) {
                 result = Boolean.parseBoolean(properties.getProperty(propertyName));
            }
        } catch (NumberFormatException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(LOG_PREFIX + "Property value is not a boolean: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
            }
        }

        return result;
    }

    /**
     * A missing key passes null to Byte.parseByte, which throws NumberFormatException, so it also
     * ends in the warning and a null result; values outside -128..127 are treated the same way.
     */
    public Byte getByte(String propertyName) {
        Byte result = null;

        try {
            if (properties != null) {
                result = Byte.parseByte(properties.getProperty(propertyName));
            }
        } catch (NumberFormatException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(LOG_PREFIX + "Property value is not a byte: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
            }
        }

        return result;
    }

    /**
     * A value longer than one character draws a warning, but its first character is still
     * returned. An empty value draws a warning and returns null, and a missing key returns null
     * without one.
     */
    public Character getCharacter(String propertyName) {
        String v = properties != null ? properties.getProperty(propertyName) : null;

        if (v != null && v.length() != 1) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(LOG_PREFIX + "Property value is not a character: propertyName=" + propertyName + ", value=" + v);
            }
        }

        return v != null && !v.isEmpty() ? v.charAt(0) : null;
    }

    /**
     * Every failure is caught and yields null rather than an empty set, whether the key is absent,
     * no properties are loaded or a transport name is unknown.
     */
    public LinkedHashSet<TransportType> getClientTransports(String propertyName) {
        LinkedHashSet<TransportType> transports = null;

        try {
            transports = parseClientTransports(properties.getProperty(propertyName));
        } catch (Exception e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(LOG_PREFIX + "Client Transport read error: propertyName=" + propertyName + ", value=" + getString(propertyName));
            }
        }

        return transports;
    }

    /**
     * The text goes through Double.parseDouble, so forms such as "1e3" or "NaN" are accepted;
     * malformed text is logged and gives null.
     */
    public Double getDouble(String propertyName) {
        Double result = null;

        try {
            if (properties != null) {
                result = Double.parseDouble(properties.getProperty(propertyName));
            }
        } catch (NumberFormatException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(LOG_PREFIX + "Property value is not a double: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
            }
        }

        return result;
    }

    public Float getFloat(String propertyName) {
        Float result = null;

        try {
            if (properties != null) {
                result = Float.parseFloat(properties.getProperty(propertyName));
            }
        } catch (NumberFormatException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(LOG_PREFIX + "Property value is not a fFloat: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
            }
        }

        return result;
    }

    /**
     * RANDOM in any letter case gives null. Any other value is lowercased before
     * Variant2.fromCode, and any exception from that call is logged and turned into null.
     */
    public Variant2 getGameType(String propertyName) {
        Variant2 result = null;

        try {
            String v = properties != null ? properties.getProperty(propertyName) : null;
            if (v != null) {
                if (!"RANDOM".equalsIgnoreCase(v)) {
                    result = Variant2.fromCode(v.toLowerCase());
                }
            }
        } catch (Exception e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(LOG_PREFIX + "GameType read error: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
            }
        }

        return result;
    }

    /**
     * Collects full key and value pairs for startIndex, startIndex+1 and so on until the first
     * missing key. With prefix "p.", postfix ".x" and startIndex 1, p.1.x and p.2.x are taken, and
     * a missing p.3.x stops the scan even if p.4.x exists. Map order follows the index. It reads
     * properties directly, so init must have succeeded first.
     */
    public Map<String, String> getIndexedStringProperties(String propertyKeyPrefix, String propertyKeyPostfix, int startIndex) {
        Map<String, String> indexedProperties = new LinkedHashMap<String, String>();

        for (int i = startIndex; ; i++) {
            String propertyKey = propertyKeyPrefix + i + propertyKeyPostfix;
            if (properties.containsKey(propertyKey)) {
                indexedProperties.put(propertyKey, properties.getProperty(propertyKey));
            } else {
                break;
            }
        }

        return indexedProperties;
    }

    /**
     * Integer.parseInt throws NumberFormatException for a null argument too, so a missing key
     * lands in the catch, is logged as a warning and gives null. Out-of-range text such as
     * 3000000000 is handled the same way, and readChallengeConfigs relies on this for its numeric
     * and color fields.
     */
    public Integer getInteger(String propertyName) {
        Integer result = null;

        try {
            if (properties != null) {
                result = Integer.parseInt(properties.getProperty(propertyName));
            }
        } catch (NumberFormatException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(LOG_PREFIX + "Property value is not an integer: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
            }
        }

        return result;
    }

    /**
     * Like getInteger, a missing key or text outside the long range ends in the caught
     * NumberFormatException and a null result.
     */
    public Long getLong(String propertyName) {
        Long result = null;

        try {
            if (properties != null) {
                result = Long.parseLong(properties.getProperty(propertyName));
            }
        } catch (NumberFormatException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(LOG_PREFIX + "Property value is not a long: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
            }
        }

        return result;
    }

    /**
     * Null when the key is absent; otherwise Paths.get turns the text into a path on the default
     * file system without checking that the file exists.
     */
    public Path getPath(String propertyName) {
        String v = getString(propertyName);
        return v != null ? Paths.get(v) : null;
    }

    /**
     * Reads the value as an integer first, so non-numeric text gives null through getInteger's
     * warning; an exception from PlayerColor.fromValue is logged here and also gives null.
     */
    public PlayerColor getPieceColor(String propertyName) {
        PlayerColor result = null;

        try {
            Integer playerColor = getInteger(propertyName);
            if (playerColor != null) {
                result = PlayerColor.fromValue(playerColor);
            }
        } catch (Exception e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(LOG_PREFIX + "PieceColor read error: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
            }
        }

        return result;
    }

    /**
     * Uses the same pattern as getByte: a missing key or text outside the short range is logged
     * and gives null.
     */
    public Short getShort(String propertyName) {
        Short result = null;

        try {
            if (properties != null) {
                result = Short.parseShort(properties.getProperty(propertyName));
            }
        } catch (NumberFormatException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(LOG_PREFIX + "Property value is not a short: propertyName=" + propertyName + ", value=" + properties.getProperty(propertyName));
            }
        }

        return result;
    }

    /**
     * Returns the raw value with no further trimming or conversion; null when nothing is loaded or
     * the key is absent.
     */
    public String getString(String propertyName) {
        return properties != null ? properties.getProperty(propertyName) : null;
    }

    /**
     * Re-reads both sources and replaces any earlier properties. After a failed read the old
     * values are gone, and the getters see nothing until a later init succeeds.
     */
    public boolean init() {
        properties = readProperties(externalResourceName, internalResourceName);
        return properties != null;
    }

    public boolean isInitialized() {
        return properties != null;
    }

    /**
     * Null until init succeeds; isInitialized and the getters test this null as the not-loaded
     * state.
     */
    private Properties properties;
    private String externalResourceName;
    private String internalResourceName;
}
