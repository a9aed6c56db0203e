/*
 * Sorts a log file by its name and runs the matching scrubber subclass over the given reader and
 * writer. Names are tested first as request logs, which are further split by an artifactory- or
 * access- prefix. They are then tested as access logs, and everything else is handled as OTHER.
 */
package org.jalrenor.support.common.core.collectors.scrubbing;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.Cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Path;

public class LogScrubbingUtil {

    @VisibleForTesting
    protected enum LogTypes {
        ARTIFACTORY_REQUEST_LOG, ACCESS_REQUEST_LOG, REQUEST_LOG, ACCESS_LOG, OTHER
    }

    /**
     * The path is used only for its name. Lines are read from br, so for a .gz name the reader
     * passed in has to yield decompressed text.
     */
    public static void scrubLog(Path file, BufferedReader br, BufferedWriter bw, boolean scrubIPs, boolean scrubUserName, final Cache<String, String> scrubbedValuesCache) throws IOException {
        LogTypes logType = getLogType(file);
        switch (logType) {
            case REQUEST_LOG:
                new GenericRequestLogScrubber(logType, br, bw, scrubIPs, scrubUserName, scrubbedValuesCache).scrubLog();
                break;
            case ARTIFACTORY_REQUEST_LOG:
                new ArtifactoryRequestLogScrubber(logType, br, bw, scrubIPs, scrubUserName, scrubbedValuesCache).scrubLog();
                break;
            case ACCESS_REQUEST_LOG:
                new AccessRequestLogScrubber(logType, br, bw, scrubIPs, scrubUserName, scrubbedValuesCache).scrubLog();
                break;
            case ACCESS_LOG:
                new AccessLogScrubber(logType, br, bw, scrubIPs, scrubUserName, scrubbedValuesCache).scrubLog();
                break;
            default:
                new GenericLogScrubber(logType, br, bw, scrubIPs, scrubUserName, scrubbedValuesCache).scrubLog();
                break;
        }
    }

    @VisibleForTesting
    protected static LogTypes getLogType(final Path file) {
        String fileName = file.getFileName().toString();
        // matches() needs the whole name to fit. For example, artifactory-request.log gives
        // ARTIFACTORY_REQUEST_LOG, access-request.log gives ACCESS_REQUEST_LOG, and
        // router-request.log gives REQUEST_LOG.
        if (fileName.matches("^.+-request.*\\.log(\\.gz)?$")) {
            // Because the request test runs first, a name that contains both -request and -access
            // counts as a request log.
            if (fileName.matches("artifactory-.+\\.log(\\.gz)?$")) {
                return LogTypes.ARTIFACTORY_REQUEST_LOG;
            } else if (fileName.matches("access-.+\\.log(\\.gz)?$")) {
                return LogTypes.ACCESS_REQUEST_LOG;
            } else {
                return LogTypes.REQUEST_LOG;
            }
        } else if (fileName.matches("^.+-access.*\\.log(\\.gz)?$")) {
            return LogTypes.ACCESS_LOG;
        } else {
            return LogTypes.OTHER;
        }
    }

    private LogScrubbingUtil() {
        // Utility class
    }
}
