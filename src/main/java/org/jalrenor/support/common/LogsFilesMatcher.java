package org.jalrenor.support.common;

import java.nio.file.Path;

import org.jalrenor.support.common.config.SystemLogsConfiguration;

/**
 * Decides which files of the logs directory are collected.
 */
public interface LogsFilesMatcher {

    /**
     * @return true if the file is to be collected under the given configuration.
     */
    boolean isMatch(Path filePath, SystemLogsConfiguration configuration);
}
