package org.jalrenor.support.common.core.collectors;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.attribute.FileTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Optional;

import org.jalrenor.support.common.LogsFilesMatcher;
import org.jalrenor.support.common.config.SystemLogsConfiguration;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Files that are neither *.log nor *.gz are always accepted. Log and gzip files are accepted only
 * if modified between the start day and the end day, in the system time zone. With a day count,
 * the range ends now and starts that many days before now.
 */
public class DefaultFilesMatcher implements LogsFilesMatcher {
    private final Logger log = LoggerFactory.getLogger(DefaultFilesMatcher.class);

    @Override
    public boolean isMatch(Path filePath, SystemLogsConfiguration configuration) {
        // ** crosses directory boundaries, so these patterns match the extension at any depth in
        // the path.
        final String logsFilesPattern = "glob:**.log";
        final String zippedLogsPattern = "glob:**.gz";
        log.debug("Matching file {}", filePath);
        final PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher(logsFilesPattern);
        final PathMatcher zippedPathMatcher = FileSystems.getDefault().getPathMatcher(zippedLogsPattern);
        if (!pathMatcher.matches(filePath) && !zippedPathMatcher.matches(filePath)) {
            log.debug("{} didn't matched any pattern by default collect the file as well.", filePath);
            return true;
        }
        long fileModifiedTime = getFileModifiedTimeAsEpoch(filePath);
        long minTime = getMinTimeAsEpoch(configuration);
        long maxTime = getMaxTimeAsEpoch(configuration);
        return isDateBetween(fileModifiedTime, minTime, maxTime);
    }

    private boolean isDateBetween(long fileModifiedTime, long minTime, long maxTime) {
        // Both bounds are inclusive.
        return (fileModifiedTime >= minTime && fileModifiedTime <= maxTime);
    }

    /**
     * Moves the end date to 23:59:59 of its day, so files modified at any time on the end day are
     * included. With a day count the end date is now.
     */
    private long getMaxTimeAsEpoch(SystemLogsConfiguration logsSettings) {
        Date endDate = logsSettings.getDaysCount() != null ? new Date() : logsSettings.getEndDate();
        return endDate
                .toInstant()
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
                .atTime(23, 59, 59)
                .atZone(ZoneId.systemDefault())
                .toEpochSecond() * 1000L;
    }

    /**
     * Moves the start date to 00:00:00 of its day, so files modified at any time on the start day
     * are included. With a day count the start date is that many days before now.
     */
    private long getMinTimeAsEpoch(SystemLogsConfiguration logsSettings) {
        Date startDate = logsSettings.getDaysCount() != null
                ? new DateTime().minusDays(logsSettings.getDaysCount()).toDate()
                : logsSettings.getStartDate();
        return startDate
                .toInstant()
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
                .atTime(0, 0, 0)
                .atZone(ZoneId.systemDefault())
                .toEpochSecond() * 1000L;
    }

    /**
     * An unreadable time becomes 0. That is below any start date after 1970, so such a log file is
     * not accepted.
     */
    private Long getFileModifiedTimeAsEpoch(Path path) {
        try {
            FileTime lastModifiedTime = Files.getLastModifiedTime(path);
            log.debug("File's last modified time: {}", lastModifiedTime);
            return Optional.ofNullable(lastModifiedTime)
                    .map(FileTime::toMillis)
                    .orElse(0L);
        } catch (IOException e) {
            log.warn("Cannot get file's last modified time: {}", e.getMessage());
            log.debug("Exception:", e);
        }
        return 0L;
    }
}
