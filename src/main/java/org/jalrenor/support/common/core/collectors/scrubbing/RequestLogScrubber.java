package org.jalrenor.support.common.core.collectors.scrubbing;

import com.google.common.cache.Cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

public abstract class RequestLogScrubber extends LogScrubber {

    /**
     * Zero-based index of the fourth '|'-separated cell.
     */
    private static final int REQUEST_LOG_COLUMN = 3;
    /**
     * This is a regex for String.split, so the pipe is escaped.
     */
    private static final String REQUEST_LOG_SEPARATOR = "\\|";

    public RequestLogScrubber(LogScrubbingUtil.LogTypes logType, BufferedReader br, BufferedWriter bw, boolean scrubIPs,
                              boolean scrubUserName, Cache<String, String> scrubbedValuesCache) {
        super(logType, br, bw, scrubIPs, scrubUserName, scrubbedValuesCache);
    }

    @Override
    protected List<Pattern> getPatterns() {
        // Empty by default. Subclasses add URL patterns, which run after the column scrub.
        return List.of();
    }

    @Override
    protected void scrubIPsAndUsers(BufferedReader br, BufferedWriter bw) throws IOException {
        String line;
        while ((line = br.readLine()) != null) {
            line = scrubIPsInLine(line, scrubbedValuesCache);
            line = scrubUserNameInLineByColumn(line);
            line = scrubUserNameInLineByPatterns(line, getPatterns());
            bw.write(line);
            bw.newLine();
        }
    }

    /**
     * Scrub sensitive usernames from request logs.
     * Usually in the fourth cell of the request log.
     * Some products might have different patterns to scrub in their request log.
     * Those patterns should reside in {@code getPatterns()} of an overriding inheritor of this class.
     *
     * @param br       the log reader instance
     * @param bw       the out stream to write to a scrubbed file
     * @throws IOException
     */
    @Override
    protected void scrubUserNames(BufferedReader br, BufferedWriter bw) throws IOException {
        String line;
        while ((line = br.readLine()) != null) {
            line = scrubUserNameInLineByColumn(line);
            line = scrubUserNameInLineByPatterns(line, getPatterns());
            bw.write(line);
            bw.newLine();
        }
    }

    private String scrubUserNameInLineByColumn(String line) {
        // split drops trailing empty cells, which lowers the count checked next.
        String[] requestEntries = line.split(REQUEST_LOG_SEPARATOR);
        // Lines with three or fewer cells, or an empty fourth cell, pass through unchanged. An empty
        // name would match between every two characters of the line.
        if (requestEntries.length <= REQUEST_LOG_COLUMN || requestEntries[REQUEST_LOG_COLUMN].isEmpty()) {
            return line;
        }
        String username = requestEntries[REQUEST_LOG_COLUMN];
        // Quoted so the name matches literally. Every occurrence in the line is replaced, e.g. in
        // "a|b|c|bob|/u/bob" both "bob"s are replaced.
        return line.replaceAll(Pattern.quote(username), getScrubbedValue(username, TYPE_UN, scrubbedValuesCache));
    }
}
