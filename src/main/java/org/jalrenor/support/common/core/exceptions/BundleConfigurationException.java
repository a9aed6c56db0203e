package org.jalrenor.support.common.core.exceptions;

/**
 * Thrown when a collector's configuration is invalid, so that nothing is collected.
 */
public class BundleConfigurationException extends Exception {

    /**
     * Checked, so collect catches it and returns false with this message logged.
     */
    public BundleConfigurationException(String message) {
        super(message);
    }
}
