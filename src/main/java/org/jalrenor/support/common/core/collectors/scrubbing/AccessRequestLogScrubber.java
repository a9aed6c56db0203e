/*
 * Adds four URL-path expressions to the request log scrubbing in RequestLogScrubber, which applies
 * them to each line after the fourth-column name replacement.
 */
package org.jalrenor.support.common.core.collectors.scrubbing;

import com.google.common.cache.Cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.List;
import java.util.regex.Pattern;

public class AccessRequestLogScrubber extends RequestLogScrubber {

    /**
     * Each pattern matches only the path segment after its prefix, lazily up to the next "|", and
     * skips values starting with the literal jffe@000, so "/api/v1/users/u1|" yields "u1".
     */
    protected static final Pattern ACCESS_USERS_PATTERN = Pattern.compile("(?<=/api/v1/users/)((?!jffe@000).*?)(?=\\|)");
    protected static final Pattern ACCESS_MFA_PATTERN = Pattern.compile("(?<=/api/v1/auth/mfa/)((?!jffe@000).*?)(?=/status\\|)");
    /**
     * Stops at the first "|" or "/", so ".../users/u1/roles|" matches "u1".
     */
    protected static final Pattern ACCESS_PROJECTS_PATTERN = Pattern.compile("(?<=/api/v1/projects/project_key/users/)((?!jffe@000).*?)(?=\\||/)");
    protected static final Pattern ACCESS_SCIM_PATTERN = Pattern.compile("(?<=/api/v1/scim/v2/Users/)((?!jffe@000).*?)(?=\\|)");


    public AccessRequestLogScrubber(LogScrubbingUtil.LogTypes logType, BufferedReader br, BufferedWriter bw,
                                    boolean scrubIPs, boolean scrubUserName,
                                    Cache<String, String> scrubbedValuesCache) {
        super(logType, br, bw, scrubIPs, scrubUserName, scrubbedValuesCache);
    }

    @Override
    protected List<Pattern> getPatterns() {
        return List.of(ACCESS_USERS_PATTERN, ACCESS_MFA_PATTERN, ACCESS_PROJECTS_PATTERN, ACCESS_SCIM_PATTERN);
    }
}
