/*
 * Adds no settings of its own: it only forwards the enabled flag, or keeps the parent default when
 * built empty.
 */
package org.jalrenor.support.common.config;

import org.jalrenor.support.common.CollectConfiguration;

public class DatabaseSlowQueriesConfiguration extends CollectConfiguration {

    public DatabaseSlowQueriesConfiguration(boolean enabled) {
        super(enabled);
    }

    public DatabaseSlowQueriesConfiguration() {
    }
}
