/*
 * Gives LogScrubber, through getPatterns, one expression that finds a quoted user name in generic
 * log lines.
 */
package org.jalrenor.support.common.core.collectors.scrubbing;

import com.google.common.cache.Cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.List;
import java.util.regex.Pattern;

public class GenericLogScrubber extends LogScrubber {
    /**
     * The greedy group runs to the last quote on the line, so "user: 'u1' ok 'x'" matches "u1' ok
     * 'x".
     */
    protected static final Pattern USER_PATTERN = Pattern.compile("(?<=user: ')(.*)(?=')");

    public GenericLogScrubber(LogScrubbingUtil.LogTypes logType, BufferedReader br, BufferedWriter bw, boolean scrubIPs,
                              boolean scrubUserName, Cache<String, String> scrubbedValuesCache) {
        super(logType, br, bw, scrubIPs, scrubUserName, scrubbedValuesCache);
    }

    @Override
    protected List<Pattern> getPatterns() {
        return List.of(USER_PATTERN);
    }
}
