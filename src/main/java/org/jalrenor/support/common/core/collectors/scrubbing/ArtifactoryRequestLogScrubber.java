/*
 * Supplies six expressions for user and key segments of security API paths to RequestLogScrubber,
 * which runs them over each request log line after the fourth-column name replacement.
 */
package org.jalrenor.support.common.core.collectors.scrubbing;

import com.google.common.cache.Cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.List;
import java.util.regex.Pattern;

public class ArtifactoryRequestLogScrubber extends RequestLogScrubber {
    /**
     * Lookbehind prefixes keep the path out of the match, and the lazy group ends at the first
     * "|", so ".../expirePassword/u1|200" matches "u1".
     */
    protected static final Pattern EXPIRE_PASSWORD_PATTERN = Pattern.compile("(?<=/api/security/users/authorization/expirePassword/)(.*?)(?=\\|)");
    protected static final Pattern UNEXPIRE_PASSWORD_PATTERN = Pattern.compile("(?<=/api/security/users/authorization/unexpirePassword/)(.*?)(?=\\|)");
    /**
     * The negative lookahead stops this broader prefix from matching
     * "authorization/expirePassword/u1" as a whole, leaving those paths to the two patterns above.
     */
    protected static final Pattern SECURITY_USERS_PATTERN = Pattern.compile("(?<=/api/security/users/)((?!authorization/).*?)(?=\\|)");
    protected static final Pattern UNLOCK_USERS_PATTERN = Pattern.compile("(?<=/api/security/unlockUsers/)(.*?)(?=\\|)");
    protected static final Pattern APIKEY_PATTERN = Pattern.compile("(?<=/api/security/apiKey/)(.*?)(?=\\|)");
    protected static final Pattern RE_AUTH_PATTERN = Pattern.compile("(?<=/api/auth/reauthenticate/)(.*?)(?=\\|)");

    public ArtifactoryRequestLogScrubber(LogScrubbingUtil.LogTypes logType,  BufferedReader br, BufferedWriter bw, boolean scrubIPs, boolean scrubUserName, Cache<String, String> scrubbedValuesCache) {
        super(logType, br, bw, scrubIPs, scrubUserName, scrubbedValuesCache);
    }

    @Override
    protected List<Pattern> getPatterns() {
        return List.of(EXPIRE_PASSWORD_PATTERN, UNEXPIRE_PASSWORD_PATTERN,
                SECURITY_USERS_PATTERN, APIKEY_PATTERN,
                UNLOCK_USERS_PATTERN, RE_AUTH_PATTERN);
    }
}
