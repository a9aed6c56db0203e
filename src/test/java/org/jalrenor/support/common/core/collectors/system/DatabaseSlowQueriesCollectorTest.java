/*
 * Checks that DatabaseSlowQueriesCollector writes the text returned by its database hook to
 * system/database-slow-queries.json. It also checks that nothing is written when the configuration
 * is disabled or when the hook is not overridden.
 */
package org.jalrenor.support.common.core.collectors.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.NotImplementedException;
import org.jalrenor.support.common.config.DatabaseSlowQueriesConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseSlowQueriesCollectorTest {

    private static final String QUERIES = "[{\"query\": \"SELECT * FROM nodes\", \"ms\": 1200}]";

    @TempDir
    File bundle;

    /**
     * Overriding the hook with fixed JSON lets the write path be tested without a database.
     */
    private final DatabaseSlowQueriesCollector collector = new DatabaseSlowQueriesCollector() {
        @Override
        protected String collectSlowQueriesFromDatabase() {
            return QUERIES;
        }
    };

    private Path written() {
        return bundle.toPath().resolve("system/database-slow-queries.json");
    }

    @Test
    void writesTheProducedText() throws IOException {
        assertTrue(collector.collect(new DatabaseSlowQueriesConfiguration(true), bundle));
        assertEquals(QUERIES, Files.readString(written(), StandardCharsets.UTF_8));
    }

    @Test
    void writesNothingWhenDisabledOrNotImplemented() {
        assertFalse(collector.collect(new DatabaseSlowQueriesConfiguration(false), bundle));
        // doCollect catches only InstantiationException, IllegalAccessException and IOException.
        // The NotImplementedException from the hook that is not overridden therefore passes out of
        // collect.
        assertThrows(NotImplementedException.class,
                () -> new DatabaseSlowQueriesCollector().collect(new DatabaseSlowQueriesConfiguration(true), bundle));
        // Neither the disabled run nor the failed run may leave the output file behind.
        assertFalse(Files.exists(written()));
    }
}
