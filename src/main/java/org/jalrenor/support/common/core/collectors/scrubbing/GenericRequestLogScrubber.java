/*
 * Request log scrubber with no extra patterns: getPatterns stays the empty list from
 * RequestLogScrubber, so only IP scrubbing and the fourth-column name replacement change its
 * lines.
 */
package org.jalrenor.support.common.core.collectors.scrubbing;

import com.google.common.cache.Cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;

public class GenericRequestLogScrubber extends RequestLogScrubber {

    public GenericRequestLogScrubber(LogScrubbingUtil.LogTypes logType,  BufferedReader br, BufferedWriter bw, boolean scrubIPs, boolean scrubUserName, Cache<String, String> scrubbedValuesCache) {
        super(logType, br, bw, scrubIPs, scrubUserName, scrubbedValuesCache);
    }
}
