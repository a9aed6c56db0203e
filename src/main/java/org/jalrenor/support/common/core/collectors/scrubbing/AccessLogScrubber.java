/*
 * Gives LogScrubber, through getPatterns, one expression that finds the client name in access log
 * lines.
 */
package org.jalrenor.support.common.core.collectors.scrubbing;

import com.google.common.cache.Cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.List;
import java.util.regex.Pattern;

public class AccessLogScrubber extends LogScrubber {

    /**
     * Lookarounds keep the markers out of the match, and the greedy group runs to the last " /",
     * so "for client : u1 / a / b" matches "u1 / a".
     */
    protected static final Pattern ACCESS_LOG_PATTERN = Pattern.compile("(?<=for client : )(.*)(?= /)");

    public AccessLogScrubber(LogScrubbingUtil.LogTypes logType, BufferedReader br, BufferedWriter bw, boolean scrubIPs,
                             boolean scrubUserName, Cache<String, String> scrubbedValuesCache) {
        super(logType, br, bw, scrubIPs, scrubUserName, scrubbedValuesCache);
    }

    @Override
    protected List<Pattern> getPatterns() {
        return List.of(ACCESS_LOG_PATTERN);
    }
}
