package org.jalrenor.support.common.core;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.jalrenor.support.common.CollectConfiguration;
import org.jalrenor.support.common.core.collectors.scrubbing.LogScrubbingUtil;
import org.jalrenor.support.common.core.exceptions.TempDirAccessException;

/**
 * A collector that gathers files of its own into its folder of the bundle, copied or scrubbed.
 */
public abstract class AbstractSpecificContentCollector<T extends CollectConfiguration> extends AbstractContentCollector<T> {

    /**
     * Scrubbed values of this collector, shared by all the files that it scrubs.
     */
    private final Cache<String, String> scrubbedValuesCache = CacheBuilder.newBuilder().build();

    protected AbstractSpecificContentCollector(String contentName) {
        super(contentName);
    }

    /**
     * Copies the file into dir under its own name.
     */
    protected void copyToTempDir(Path file, File dir) {
        try {
            // The file is copied unchanged under its own name; an IOException is rethrown
            // unchecked.
            FileUtils.copyFileToDirectory(file.toFile(), dir);
        } catch (IOException e) {
            throw new TempDirAccessException("Failed to copy " + file + " to " + dir, e);
        }
    }

    /**
     * Writes the file, scrubbed, into dir under its own name. A *.gz file is read and written
     * gzipped.
     */
    protected void scrubToTempDir(Path file, File dir, boolean scrubIPs, boolean scrubUserNames) {
        // Gzip is chosen by the case-sensitive ".gz" suffix alone; a file so named that is not
        // gzip fails with IOException.
        boolean gzipped = file.getFileName().toString().endsWith(".gz");
        // Resources close in reverse order, so the writer is flushed and the gzip trailer written
        // before the file stream closes. The output is truncated if it exists.
        try (InputStream fileIn = Files.newInputStream(file);
             OutputStream fileOut = Files.newOutputStream(dir.toPath().resolve(file.getFileName().toString()));
             BufferedReader br = new BufferedReader(new InputStreamReader(
                     gzipped ? new GZIPInputStream(fileIn) : fileIn, StandardCharsets.UTF_8));
             BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                     gzipped ? new GZIPOutputStream(fileOut) : fileOut, StandardCharsets.UTF_8))) {
            // The one cache is passed for every file, so a value seen in several files of this
            // collector gets the same token.
            LogScrubbingUtil.scrubLog(file, br, bw, scrubIPs, scrubUserNames, scrubbedValuesCache);
        } catch (IOException e) {
            // Read, write and malformed-gzip errors all leave as TempDirAccessException.
            throw new TempDirAccessException("Failed to scrub " + file + " to " + dir, e);
        }
    }
}
