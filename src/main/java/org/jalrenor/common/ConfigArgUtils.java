package org.jalrenor.common;

/**
 * Reads configuration arguments that may be overridden from the command line.
 */
public final class ConfigArgUtils {

    /**
     * Returns the system property of the given name where it is set, else the given value.
     */
    public static String getSystemPropertyOrValue(String name, String value) {
        // A set property wins even when it is empty; value is only the fallback.
        return System.getProperty(name, value);
    }

    private ConfigArgUtils() {
        // Utility class
    }
}
