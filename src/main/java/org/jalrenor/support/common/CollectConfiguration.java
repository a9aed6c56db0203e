package org.jalrenor.support.common;

/**
 * The base of every collector's configuration: whether that content is collected at all.
 */
public class CollectConfiguration {

    /**
     * True by default, so the no-argument constructor collects.
     */
    private boolean enabled = true;

    /**
     * Leaves collection enabled.
     */
    public CollectConfiguration() {
    }

    public CollectConfiguration(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
