/*
 * Reads a log line by line and writes each line back with IP addresses, user names or both
 * replaced by a type prefix plus a salted SHA-256 hex digest. Subclasses supply the user name
 * patterns through getPatterns, and scrubLog picks one of three loops from the two flags. A
 * caller-supplied cache maps each original value to its token. Within one salt, the same value
 * therefore always yields the same token.
 */
package org.jalrenor.support.common.core.collectors.scrubbing;

import com.google.common.cache.Cache;
import com.google.common.io.BaseEncoding;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalrenor.common.ConfigArgUtils;

public abstract class LogScrubber {

    /**
     * A random salt is drawn for each run whenever JF_SCRUBBING_SALT is not set, so digests then
     * match only within that run.
     */
    protected static final String JF_SCRUBBING_SALT = ConfigArgUtils.getSystemPropertyOrValue("JF_SCRUBBING_SALT", UUID.randomUUID().toString());
    protected static final Pattern IPV4_PATTERN = Pattern.compile("(([1-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){1}(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){2}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])");
    /**
     * Matches exactly eight colon-separated groups of one to four hex digits, such as
     * fe80:0:0:0:1:2:3:4; forms shortened with :: have fewer groups and do not fit.
     */
    protected static final Pattern IPV6_PATTERN = Pattern.compile("[0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4}){7}");
    /**
     * IPv4 is replaced before IPv6, in this list order.
     */
    protected static final List<Pattern> IP_PATTERNS = List.of(IPV4_PATTERN, IPV6_PATTERN);

    private static final String TYPE_IP = "Scrubbed-IP-";
    protected static final String TYPE_UN = "Scrubbed-UN-";

    private final LogScrubbingUtil.LogTypes logType;
    private final BufferedReader br;
    private final BufferedWriter bw;
    private final boolean scrubIPs;
    private final boolean scrubUserName;
    /**
     * Passed in by the caller, so several scrubbers can share one mapping from value to token.
     */
    protected final Cache<String, String> scrubbedValuesCache;

    protected abstract List<Pattern> getPatterns();

    /**
     * When both flags are false, control falls to the last branch, which still runs user name
     * scrubbing.
     */
    protected void scrubLog() throws IOException {
        if (scrubIPs && !scrubUserName) {
            scrubIP(getBr(), getBw());
        } else if (scrubIPs) {
            scrubIPsAndUsers(getBr(), getBw());
        } else {
            scrubUserNames(getBr(), getBw());
        }
    }

    private void scrubIP(BufferedReader br, BufferedWriter bw) throws IOException {
        String line;
        // Each line is written followed by newLine, so output lines end with the platform line
        // separator whatever the input used.
        while ((line = br.readLine()) != null) {
            line = scrubIPsInLine(line, scrubbedValuesCache);
            bw.write(line);
            bw.newLine();
        }
    }

    protected void scrubIPsAndUsers(BufferedReader br, BufferedWriter bw) throws IOException {
        String line;
        while ((line = br.readLine()) != null) {
            // IPs are replaced first, so the user name patterns then see tokens where addresses
            // were.
            line = scrubIPsInLine(line, scrubbedValuesCache);
            line = scrubUserNameInLineByPatterns(line, getPatterns());
            bw.write(line);
            bw.newLine();
        }
    }

    protected void scrubUserNames(BufferedReader br, BufferedWriter bw) throws IOException {
        String line;
        while ((line = br.readLine()) != null) {
            line = scrubUserNameInLineByPatterns(line, getPatterns());
            bw.write(line);
            bw.newLine();
        }
    }

    /**
     * Static and public, so it can scrub a single line with any cache and no scrubber instance.
     */
    public static String scrubIPsInLine(final String line, final Cache<String, String> scrubbedValuesCache) {
        String newLine = line;
        for (Pattern pattern : IP_PATTERNS) {
            newLine = scrubLineByPattern(newLine, pattern, TYPE_IP, scrubbedValuesCache);
        }
        return newLine;
    }

    protected String scrubUserNameInLineByPatterns(final String line, final List<Pattern> patternsList) {
        String newLine = line;
        for (Pattern pattern : patternsList) {
            newLine = scrubLineByPattern(newLine, pattern, TYPE_UN, scrubbedValuesCache);
        }
        return newLine;
    }

    private static String scrubLineByPattern(final String line, final Pattern pattern, final String type, final Cache<String, String> scrubbedValuesCache) {
        String newLine = line;
        Matcher match = pattern.matcher(newLine);
        // The find check only skips building a new string when the line has no match.
        if (match.find()) {
            // each matched value is replaced by its own scrubbed value
            newLine = match.replaceAll(result -> Matcher.quoteReplacement(getScrubbedValue(result.group(), type, scrubbedValuesCache)));
        }
        return newLine;
    }

    protected static String getScrubbedValue(final String value, final String type, final Cache<String, String> scrubbedValuesCache) {
        String scrubbedValue = scrubbedValuesCache.getIfPresent(value);
        if (scrubbedValue == null) {
            scrubbedValue = type + saltedDigest(value, JF_SCRUBBING_SALT);
            scrubbedValuesCache.put(value, scrubbedValue);
        }
        return scrubbedValue;
    }

    /**
     * The zero byte separates salt from value, so different splits of the same joined bytes give
     * different digests. The 32-byte digest becomes 64 hex characters. SHA-256 is required on
     * every Java platform, so the catch turns a checked exception into an unchecked one.
     */
    private static String saltedDigest(final String value, final String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            digest.update((byte) 0);
            digest.update(value.getBytes(StandardCharsets.UTF_8));
            return BaseEncoding.base16().lowerCase().encode(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public LogScrubbingUtil.LogTypes getLogType() {
        return logType;
    }

    public BufferedReader getBr() {
        return br;
    }

    public BufferedWriter getBw() {
        return bw;
    }

    public boolean isScrubIPs() {
        return scrubIPs;
    }

    public boolean isScrubUserName() {
        return scrubUserName;
    }

    public Cache<String, String> getScrubbedValuesCache() {
        return scrubbedValuesCache;
    }

    /**
     * Only stores the reader and writer; nothing in this class closes them.
     */
    public LogScrubber(final LogScrubbingUtil.LogTypes logType, final BufferedReader br, final BufferedWriter bw, final boolean scrubIPs, final boolean scrubUserName, final Cache<String, String> scrubbedValuesCache) {
        this.logType = logType;
        this.br = br;
        this.bw = bw;
        this.scrubIPs = scrubIPs;
        this.scrubUserName = scrubUserName;
        this.scrubbedValuesCache = scrubbedValuesCache;
    }
}
