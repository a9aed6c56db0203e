/*
 * Runs the logs collector and the slow-queries collector on local input, the way an embedding
 * product would, and writes both into one bundle folder. Anonymous subclasses override the log
 * directory hook and the database hook, so logs come from a given folder and the slow-query text
 * from a given file. Both collectors take their configuration from the command line. At the end
 * the program prints each regular file under the bundle folder.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.stream.Stream;

import org.jalrenor.support.common.config.DatabaseSlowQueriesConfiguration;
import org.jalrenor.support.common.config.SystemLogsConfiguration;
import org.jalrenor.support.common.core.collectors.LogsCollector;
import org.jalrenor.support.common.core.collectors.system.DatabaseSlowQueriesCollector;

/**
 * Collects a support bundle as a product that embeds the library does.
 * Arguments: logsDir bundleDir startDate endDate (yyyy-MM-dd) scrubIPs scrubUserNames slowQueriesFile
 */
public class CollectBundle {

    public static void main(String[] args) throws IOException {
        File logsDir = new File(args[0]);
        File bundleDir = new File(args[1]);
        // Each day becomes midnight in the system zone. For example, in a zone four hours behind
        // UTC, a start day begins at 04:00 UTC.
        Date start = toDate(args[2]);
        Date end = toDate(args[3]);
        // The file is read before any collection starts, so an unreadable file fails with an
        // IOException before anything is written.
        String slowQueries = Files.readString(Path.of(args[6]));

        LogsCollector logs = new LogsCollector() {
            @Override
            protected File getLogsDirectory() {
                return logsDir;
            }
        };
        DatabaseSlowQueriesCollector queries = new DatabaseSlowQueriesCollector() {
            @Override
            protected String collectSlowQueriesFromDatabase() {
                return slowQueries;
            }
        };

        // Boolean.parseBoolean returns true only for "true", in any letter case, so any other word
        // leaves that kind of scrubbing off.
        System.out.println("logs: " + logs.collect(new SystemLogsConfiguration(true, start, end,
                Boolean.parseBoolean(args[4]), Boolean.parseBoolean(args[5])), bundleDir));
        System.out.println("slow queries: " + queries.collect(new DatabaseSlowQueriesConfiguration(true), bundleDir));
        // Files.walk recurses into subfolders, so the nested paths that the logs collector keeps
        // are listed too. The try block closes the stream and the directory handles it holds.
        try (Stream<Path> files = Files.walk(bundleDir.toPath())) {
            files.filter(Files::isRegularFile).forEach(System.out::println);
        }
    }

    private static Date toDate(String day) {
        return Date.from(LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
