/*
 * Gathers slow database query content for a support bundle. doProduceContent wraps the string from
 * collectSlowQueriesFromDatabase in a StringBuilderWrapper. getFileName and the constructor give
 * the base class the names database-slow-queries.json and system.
 */
package org.jalrenor.support.common.core.collectors.system;

import java.io.IOException;

import org.apache.commons.lang3.NotImplementedException;
import org.jalrenor.support.common.config.DatabaseSlowQueriesConfiguration;
import org.jalrenor.support.common.core.AbstractGenericContentCollector;
import org.jalrenor.support.common.core.exceptions.BundleConfigurationException;
import org.jalrenor.support.common.utils.StringBuilderWrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseSlowQueriesCollector extends AbstractGenericContentCollector<DatabaseSlowQueriesConfiguration> {
    private static final Logger log = LoggerFactory.getLogger(DatabaseSlowQueriesCollector.class);
    public static final String SUPPORT_BUNDLE_SYSTEM_DIRECTORY = "system";
    public static final String DATABASE_SLOW_QUERIES_FILE_NAME = "database-slow-queries.json";


    public DatabaseSlowQueriesCollector() {
        // The directory constant is the only value this collector passes to the superclass
        // constructor.
        super(SUPPORT_BUNDLE_SYSTEM_DIRECTORY);
    }

    @Override
    protected StringBuilderWrapper doProduceContent(DatabaseSlowQueriesConfiguration configuration)
            throws InstantiationException, IllegalAccessException, IOException {
        // The configuration argument is not read. The content comes only from
        // collectSlowQueriesFromDatabase, so a subclass that overrides that protected method
        // changes what is produced.
        return new StringBuilderWrapper(collectSlowQueriesFromDatabase());
    }

    protected String collectSlowQueriesFromDatabase() {
        // the logic to collect the slow queries from the database is not implemented here.
        throw new NotImplementedException("needs to be implemented");
    }

    @Override
    public Logger getLog() {
        return log;
    }

    /**
     * The body is empty, so every configuration is accepted and this method never throws
     * BundleConfigurationException.
     */
    @Override
    protected void doEnsureConfiguration(DatabaseSlowQueriesConfiguration configuration)
            throws BundleConfigurationException {
    }

    @Override
    protected String getFileName() {
        // The same constant name is returned on every call.
        return DATABASE_SLOW_QUERIES_FILE_NAME;
    }
}
