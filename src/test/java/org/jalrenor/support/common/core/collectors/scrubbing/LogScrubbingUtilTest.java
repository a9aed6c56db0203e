/*
 * Calls LogScrubbingUtil.scrubLog directly on in-memory text, with a new cache for each call. The
 * tests check which user-name positions are scrubbed for each kind of log, which is chosen by file
 * name. They also check that IP and user-name scrubbing work independently, and that a token is
 * not the hash of a fixed salt with the name.
 */
package org.jalrenor.support.common.core.collectors.scrubbing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.cache.CacheBuilder;
import com.google.common.hash.Hashing;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class LogScrubbingUtilTest {

    /**
     * A token is its prefix followed by 64 lowercase hex digits.
     */
    private static final String UN = "Scrubbed-UN-[0-9a-f]{64}";
    private static final String IP = "Scrubbed-IP-[0-9a-f]{64}";

    /**
     * The path only names the log kind and is never opened. Closing the BufferedWriter flushes its
     * buffer into the StringWriter before the text is read.
     */
    private static String scrub(String fileName, String lines, boolean scrubIPs, boolean scrubUserNames) throws IOException {
        StringWriter out = new StringWriter();
        try (BufferedWriter bw = new BufferedWriter(out)) {
            LogScrubbingUtil.scrubLog(Path.of("logs", fileName), new BufferedReader(new StringReader(lines)), bw,
                    scrubIPs, scrubUserNames, CacheBuilder.newBuilder().build());
        }
        return out.toString();
    }

    /**
     * Each line holds the user name "bob" where that kind of log's pattern finds it, and scrubbing
     * user names must replace it on every line.
     */
    private static void assertEachLineScrubbed(String fileName, String... lines) throws IOException {
        // Both sides are compared after the same masking: "bob" becomes "#" in the input, and each
        // token becomes "#" in the output. They are equal only if every "bob" was replaced and
        // nothing else changed; in the first router line, both the field and the path hold bob.
        // The length check catches lines that were lost or merged, and it relies on split dropping
        // any trailing empty string.
        String[] scrubbed = scrub(fileName, String.join("\n", lines), false, true).split("\n");
        assertEquals(lines.length, scrubbed.length);
        for (int i = 0; i < lines.length; i++) {
            assertEquals(lines[i].replace("bob", "#"), scrubbed[i].replaceAll(UN, "#"), fileName);
        }
    }

    @Test
    void scrubsTheUserNamesOfEachKindOfLog() throws IOException {
        // The second router line has an empty user field, so it must come out unchanged.
        assertEachLineScrubbed("router-request.log", "2026-06-05T10:00:00Z|id|203.0.113.5|bob|GET|/x/bob|200",
                "2026-06-05T10:00:00Z|id|203.0.113.5||GET|/x|200");
        assertEachLineScrubbed("artifactory-request.log",
                "GET /api/security/users/authorization/expirePassword/bob|200",
                "GET /api/security/users/authorization/unexpirePassword/bob|200",
                "GET /api/security/users/bob|200",
                "GET /api/security/unlockUsers/bob|200",
                "GET /api/security/apiKey/bob|200",
                "GET /api/auth/reauthenticate/bob|200");
        assertEachLineScrubbed("access-request.log",
                "GET /api/v1/users/bob|200",
                "GET /api/v1/auth/mfa/bob/status|200",
                "GET /api/v1/projects/project_key/users/bob/roles|200",
                "GET /api/v1/scim/v2/Users/bob|200");
        assertEachLineScrubbed("artifactory-access.log", "[ACCEPTED LOGIN] for client : bob / 203.0.113.5");
        assertEachLineScrubbed("console.log", "login user: 'bob' from 203.0.113.5");
    }

    /**
     * With only IPs on, the IPv4 and IPv6 addresses become IP tokens and bob stays. With only user
     * names on, putting "bob" back into the output gives the input exactly, so the IPs were left
     * alone.
     */
    @Test
    void scrubsOnlyTheKindOfValueAskedFor() throws IOException {
        String line = "2026-06-05T10:00:00Z|id|203.0.113.5|bob|GET|/x|2001:0db8:85a3:0000:0000:8a2e:0370:7334\n";

        String ipsOnly = scrub("router-request.log", line, true, false);
        assertTrue(ipsOnly.matches("2026-06-05T10:00:00Z\\|id\\|" + IP + "\\|bob\\|GET\\|/x\\|" + IP + "\n"), ipsOnly);

        String userNamesOnly = scrub("router-request.log", line, false, true);
        assertEquals(line, userNamesOnly.replaceAll(UN, "bob"));
        assertTrue(userNamesOnly.matches(".*\\|" + UN + "\\|.*\n"), userNamesOnly);
    }

    /**
     * Hashes a fixed salt, a NUL character and the name with SHA-256. The output must not contain
     * that digest, so the token cannot be rebuilt from those inputs.
     */
    @Test
    void tokensCannotBeRecomputedFromAFixedSaltWhenNoneIsSet() throws IOException {
        String known = Hashing.sha256().hashString("SCRUBBING_SALT_PLACEHOLDER\0bob", StandardCharsets.UTF_8).toString();
        assertFalse(scrub("console.log", "login user: 'bob'", false, true).contains(known));
    }
}
