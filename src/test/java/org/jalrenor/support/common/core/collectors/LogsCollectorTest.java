/*
 * Exercises LogsCollector against a temporary logs tree. Each test writes files with chosen
 * modification times, collects them with a collector whose logs directory is overridden, and then
 * inspects bundle/logs. Together the tests cover selection by date range and by day count, a
 * time-zone edge on the end day, IP and user-name scrubbing with tokens shared across files, and
 * the cases where collection is refused.
 */
package org.jalrenor.support.common.core.collectors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jalrenor.support.common.config.SystemLogsConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogsCollectorTest {

    /**
     * JUnit creates a fresh directory for each test, so the logs and bundle folders of one test
     * never see files from another.
     */
    @TempDir
    Path tmp;

    /**
     * Every run writes into tmp/bundle, and its content lands in tmp/bundle/logs. The boolean that
     * collect returns is passed back unchanged.
     */
    private boolean collect(Path logsDir, SystemLogsConfiguration configuration) {
        LogsCollector collector = new LogsCollector() {
            @Override
            protected File getLogsDirectory() {
                return logsDir.toFile();
            }
        };
        return collector.collect(configuration, tmp.resolve("bundle").toFile());
    }

    /**
     * The modification time is read in the default zone at the moment of the call. This is why the
     * New York test changes the zone before writing its file.
     */
    private static Path write(Path file, byte[] content, LocalDateTime modified) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, content);
        Files.setLastModifiedTime(file, FileTime.from(modified.atZone(ZoneId.systemDefault()).toInstant()));
        return file;
    }

    /**
     * Closing the GZIPOutputStream writes the gzip trailer, so the bytes must be taken only after
     * the try block ends.
     */
    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * Bounds are set at noon of each day, not midnight. The tests therefore show whether the
     * collector widens a bound to the whole day.
     */
    private static Date date(String day) {
        return Date.from(LocalDate.parse(day).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Lists only the direct entries of bundle/logs/subDir, and passing "" lists bundle/logs
     * itself. The "sub" folder being found shows that relative paths are kept.
     */
    private Set<String> collected(String subDir) throws IOException {
        try (Stream<Path> files = Files.list(tmp.resolve("bundle/logs/" + subDir))) {
            return files.map(f -> f.getFileName().toString()).collect(Collectors.toSet());
        }
    }

    /**
     * app.log and app.log.gz fall inside the range and are compared byte for byte, so with
     * scrubbing off the gzip file is copied, not re-compressed. old.log is older than the start
     * bound and is left out. notes.txt is years old but is still collected, so the date range does
     * not filter that file.
     */
    @Test
    void collectsLogsModifiedInTheDateRangeAndOtherFilesAlways() throws IOException {
        Path logs = tmp.resolve("logs");
        LocalDateTime inRange = LocalDateTime.parse("2026-06-05T10:00:00");
        Path log = write(logs.resolve("sub/app.log"), "line\n".getBytes(StandardCharsets.UTF_8), inRange);
        Path gz = write(logs.resolve("sub/app.log.gz"), gzip("zipped\n"), inRange);
        write(logs.resolve("sub/old.log"), new byte[]{1}, LocalDateTime.parse("2026-05-20T10:00:00"));
        write(logs.resolve("sub/notes.txt"), new byte[]{2}, LocalDateTime.parse("2020-01-01T10:00:00"));

        assertTrue(collect(logs, new SystemLogsConfiguration(true, date("2026-06-01"), date("2026-06-10"))));

        assertEquals(Set.of("app.log", "app.log.gz", "notes.txt"), collected("sub"));
        assertArrayEquals(Files.readAllBytes(log), Files.readAllBytes(tmp.resolve("bundle/logs/sub/app.log")));
        assertArrayEquals(Files.readAllBytes(gz), Files.readAllBytes(tmp.resolve("bundle/logs/sub/app.log.gz")));
    }

    @Test
    void collectsLogsOfTheLastDaysWithADayCount() throws IOException {
        Path logs = tmp.resolve("logs");
        // With a count of two days, a file from one day ago is inside the window and a file from
        // ten days ago is outside it.
        write(logs.resolve("sub/recent.log"), new byte[]{1}, LocalDateTime.now().minusDays(1));
        write(logs.resolve("sub/old.log"), new byte[]{1}, LocalDateTime.now().minusDays(10));

        assertTrue(collect(logs, new SystemLogsConfiguration(true, 2)));

        assertEquals(Set.of("recent.log"), collected("sub"));
    }

    /**
     * The end bound is noon of the end day, and the file is written at 20:00 New York time, which
     * in summer is midnight UTC of the next day. Collecting it proves the whole local end day
     * counts, not a UTC day. The finally block restores the zone so that later tests keep it.
     */
    @Test
    void collectsALogModifiedLateOnTheEndDayOutsideUtc() throws IOException {
        TimeZone defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Path logs = tmp.resolve("logs");
            write(logs.resolve("late.log"), new byte[]{1}, LocalDateTime.parse("2026-06-10T20:00:00"));

            assertTrue(collect(logs, new SystemLogsConfiguration(true, date("2026-06-10"), date("2026-06-10"))));

            assertEquals(Set.of("late.log"), collected(""));
        } finally {
            TimeZone.setDefault(defaultZone);
        }
    }

    /**
     * Using new Date() for both bounds selects today, which matches the files written with now.
     * Both scrubbing flags are on.
     */
    @Test
    void scrubsIPsAndUserNamesWithTheSameTokenAcrossFiles() throws IOException {
        Path logs = tmp.resolve("logs");
        LocalDateTime now = LocalDateTime.now();
        write(logs.resolve("artifactory-request.log"),
                "2026-06-05T10:00:00Z|id|203.0.113.5|alice|GET|/api/security/users/bob|200\n".getBytes(StandardCharsets.UTF_8), now);
        write(logs.resolve("app.log"),
                "login user: 'alice' from 203.0.113.5 and 2001:0db8:85a3:0000:0000:8a2e:0370:7334\n".getBytes(StandardCharsets.UTF_8), now);
        write(logs.resolve("app.log.gz"), gzip("login user: 'carol'\n"), now);

        assertTrue(collect(logs, new SystemLogsConfiguration(true, new Date(), new Date(), true, true)));

        String request = Files.readString(tmp.resolve("bundle/logs/artifactory-request.log"));
        String app = Files.readString(tmp.resolve("bundle/logs/app.log"));
        for (String raw : new String[]{"203.0.113.5", "2001:0db8", "alice", "bob"}) {
            assertFalse(request.contains(raw) || app.contains(raw), raw);
        }
        // app.log holds an IPv4 and an IPv6 address, which give two IP tokens. The request log's
        // single IP token must equal app.log's first one, because the same address yields the same
        // token across files.
        List<String> appIPs = tokens(app, "Scrubbed-IP-");
        assertEquals(2, appIPs.size(), app);
        assertEquals(List.of(appIPs.get(0)), tokens(request, "Scrubbed-IP-"));
        // The request line names alice and then bob, so only its first user token must equal the
        // one token in app.log.
        assertEquals(tokens(app, "Scrubbed-UN-"), tokens(request, "Scrubbed-UN-").subList(0, 1));
        // The .gz output must itself be gzipped. It starts with the same prefix as the input, and
        // the user name in it is replaced.
        try (GZIPInputStream in = new GZIPInputStream(Files.newInputStream(tmp.resolve("bundle/logs/app.log.gz")))) {
            String zipped = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(zipped.startsWith("login user: 'Scrubbed-UN-") && !zipped.contains("carol"), zipped);
        }
    }

    /**
     * Collects each whole token, which is the prefix followed by 64 lowercase hex digits, in order
     * of appearance.
     */
    private static List<String> tokens(String text, String type) {
        return Pattern.compile(type + "[0-9a-f]{64}").matcher(text).results()
                .map(MatchResult::group).collect(Collectors.toList());
    }

    /**
     * A null bound, an end before the start and a zero day count each return false before the logs
     * folder is made, which the Files.exists check confirms. A missing logs folder also returns
     * false.
     */
    @Test
    void refusesInvalidConfigurationsAndLogsFoldersItCannotWalk() throws IOException {
        Path logs = tmp.resolve("logs");
        write(logs.resolve("app.log"), new byte[]{1}, LocalDateTime.now());

        assertFalse(collect(logs, new SystemLogsConfiguration(true, null, null)));
        assertFalse(collect(logs, new SystemLogsConfiguration(true, date("2026-06-10"), date("2026-06-01"))));
        assertFalse(collect(logs, new SystemLogsConfiguration(true, 0)));
        assertFalse(Files.exists(tmp.resolve("bundle/logs")));

        assertFalse(collect(tmp.resolve("missing"), new SystemLogsConfiguration(true, 1)));
        // sub/loop links back to the logs folder itself. A walk that follows links would cycle
        // through it, and collect is expected to return false.
        Files.createSymbolicLink(Files.createDirectories(logs.resolve("sub")).resolve("loop"), logs);
        assertFalse(collect(logs, new SystemLogsConfiguration(true, 1)));
    }
}
