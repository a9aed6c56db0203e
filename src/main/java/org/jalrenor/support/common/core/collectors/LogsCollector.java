/*
 * Walks the logs directory supplied by a subclass, following symbolic links, and copies each
 * regular file the matcher accepts into the same relative subdirectory under the temporary
 * directory. When IP or user-name scrubbing is configured, the file is scrubbed into place instead
 * of copied. The matcher defaults to DefaultFilesMatcher and can be replaced with setFilesMatcher.
 * doEnsureConfiguration accepts either a positive day count or a start and end date with the start
 * not after the end, and doCollect reports I/O and temp-directory failures as a false result
 * through failure.
 */
package org.jalrenor.support.common.core.collectors;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.jalrenor.support.common.LogsFilesMatcher;
import org.jalrenor.support.common.config.SystemLogsConfiguration;
import org.jalrenor.support.common.core.AbstractSpecificContentCollector;
import org.jalrenor.support.common.core.exceptions.BundleConfigurationException;
import org.jalrenor.support.common.core.exceptions.TempDirAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects logs.
 *
 * @see SystemLogsConfiguration
 */
public abstract class LogsCollector extends AbstractSpecificContentCollector<SystemLogsConfiguration> {

    private static final Logger log = LoggerFactory.getLogger(LogsCollector.class);
    /**
     * Consulted once per regular file found by the walk to decide whether that file is collected.
     */
    private LogsFilesMatcher filesMatcher;

    public LogsCollector() {
        super("logs");
        this.filesMatcher = new DefaultFilesMatcher();
    }

    /**
     * Replaces the matcher for all later collections, letting a subclass change which files are
     * collected.
     */
    protected void setFilesMatcher(LogsFilesMatcher matcher) {
        this.filesMatcher = matcher;
    }

    /**
     * Collects the logs and store them in a temporary directory.
     *
     * @return true if operation was completed successfully, false otherwise.
     */
    @Override
    protected boolean doCollect(SystemLogsConfiguration configuration, final File tmpDir) {
        // IOException, UncheckedIOException from the walk and TempDirAccessException are all
        // reported through failure, and false is returned instead of throwing.
        try {
            collectLogs(configuration, tmpDir);
            getLog().info("Collection of {} was successfully accomplished", getContentName());
            return true;
        } catch (IOException | UncheckedIOException | TempDirAccessException e) {
            return failure(e);
        }
    }

    private void collectLogs(SystemLogsConfiguration configuration, final File tmpDir) throws IOException {
        // The walk stream is closed by try-with-resources; an I/O error raised during traversal
        // surfaces as UncheckedIOException and is handled in doCollect.
        try (Stream<Path> walk = Files.walk(getLogsDirectory().toPath(), FileVisitOption.FOLLOW_LINKS)) {
            walk.filter(Files::isRegularFile)
                    .filter(f -> isCollectible(f, configuration))
                    .forEach(f -> {
                        // Strips the logs directory prefix to keep the relative layout. For
                        // example, with logs directory /var/log/app and file /var/log/app/a/x.log,
                        // subDir is "/a", so the target becomes tmpDir + "/a". A file directly in
                        // the root gives "", so the target is tmpDir itself.
                        String subDir = f.getParent().toString().replace(getLogsDirectory().toPath().toString(), "");

                        File targetLocation = new File(tmpDir.getPath() + subDir);
                        try {
                            // A failure here is only logged, and the copy or scrub is still
                            // attempted.
                            FileUtils.forceMkdir(targetLocation);
                        } catch (IOException e) {
                            getLog().error("Failed to create a directory", e);
                        }
                        // Files are copied unchanged only when both scrub flags are off; if either
                        // flag is set, the scrub path is taken with both flags.
                        if (!configuration.isScrubIPs() && !configuration.isScrubUserNames()) {
                            copyToTempDir(f, targetLocation);
                        } else {
                            scrubToTempDir(f, targetLocation, configuration.isScrubIPs(), configuration.isScrubUserNames());
                        }
                    });
        }
    }

    private boolean isCollectible(Path filePath, SystemLogsConfiguration configuration) {
        getLog().debug("Initiating collect eligibility check for file '{}'", filePath.getFileName());
        return filesMatcher.isMatch(filePath, configuration);
    }

    @Override
    public Logger getLog() {
        return log;
    }

    /**
     * Ensures that date range exists.
     *
     * @param configuration The collection task configuration.
     * @throws BundleConfigurationException In case parameters are invalid.
     */
    @Override
    protected void doEnsureConfiguration(SystemLogsConfiguration configuration) throws BundleConfigurationException {
        // A day count takes precedence, so any start and end dates are then ignored, the same
        // preference DefaultFilesMatcher applies.
        if (configuration.getDaysCount() != null) {
            ensureDateRange(configuration.getDaysCount());
        } else if (configuration.getStartDate() != null && configuration.getEndDate() != null) {
            ensureDateRange(configuration.getStartDate(), configuration.getEndDate());
        } else {
            throw new BundleConfigurationException("SystemLogsConfiguration is incomplete, either DaysCount or " +
                    "StartDate+EndDate must be specified");
        }
    }

    private void ensureDateRange(Date startDate, Date endDate) throws BundleConfigurationException {
        if (startDate == null || endDate == null) {
            throw new BundleConfigurationException("Date range is illegal, startDate/endDate cannot be empty");
        }
        // Equal dates are allowed; the default matcher then covers that whole single day.
        if (startDate.getTime() > endDate.getTime()) {
            throw new BundleConfigurationException("Date range is illegal, startDate cannot be greater than endDate");
        }
    }

    private void ensureDateRange(Integer daysCount) throws BundleConfigurationException {
        if (daysCount == null) {
            throw new BundleConfigurationException("Date range is illegal, daysCount cannot be empty");
        }
        // Zero is rejected as well; a count of 1 makes the default matcher start from the day
        // before now.
        if (daysCount <= 0) {
            throw new BundleConfigurationException("Date range is illegal, daysCount cannot be negative number or zero");
        }
    }

    /**
     * Get the directory containing all logs.
     *
     * @return The logs directory.
     */
    protected abstract File getLogsDirectory();
}
