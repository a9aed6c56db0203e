/*
 * Holds the settings for collecting configuration files on top of the parent's enabled flag.
 * Hiding user details is on by default, and scrubbing of IP addresses and user names is off by
 * default.
 */
package org.jalrenor.support.common.config;

import java.util.Optional;

import org.jalrenor.support.common.CollectConfiguration;

public class ConfigFilesConfiguration extends CollectConfiguration {

    private boolean hideUserDetails = true;
    private boolean scrubIPs = false;
    private boolean scrubUserNames = false;

    public ConfigFilesConfiguration() {
    }

    /**
     * An empty Optional keeps the default of hiding user details, and both scrubbing flags stay
     * false.
     */
    public ConfigFilesConfiguration(boolean enabled, Optional<Boolean> hideUserDetails) {
        super(enabled);
        if (hideUserDetails.isPresent()) {
            this.hideUserDetails = hideUserDetails.get();
        }
    }

    /**
     * Only hideUserDetails can fall back to its default; the two scrubbing flags are always taken
     * as given.
     */
    public ConfigFilesConfiguration(boolean enabled, Optional<Boolean> hideUserDetails, boolean scrubIPs, boolean scrubUserNames) {
        super(enabled);
        if (hideUserDetails.isPresent()) {
            this.hideUserDetails = hideUserDetails.get();
        }
        this.scrubIPs = scrubIPs;
        this.scrubUserNames = scrubUserNames;
    }

    public boolean isHideUserDetails() {
        return hideUserDetails;
    }

    public boolean isScrubIPs() {
        return scrubIPs;
    }

    public boolean isScrubUserNames() {
        return scrubUserNames;
    }
}
