package org.jalrenor.support.common.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.jalrenor.support.common.CollectConfiguration;
import org.jalrenor.support.common.utils.StringBuilderWrapper;

/**
 * A collector that writes the text it produces to one file of its folder in the bundle.
 */
public abstract class AbstractGenericContentCollector<T extends CollectConfiguration> extends AbstractContentCollector<T> {

    protected AbstractGenericContentCollector(String contentName) {
        super(contentName);
    }

    /**
     * Writes the produced text, in UTF-8, to tmpDir/getFileName().
     *
     * @return true if it was written, false if it could not be produced or written.
     */
    @Override
    protected boolean doCollect(T configuration, File tmpDir) {
        // Only these three checked exceptions become false; unchecked ones, such as
        // NotImplementedException, pass on to the caller.
        try {
            StringBuilderWrapper content = doProduceContent(configuration);
            // Replaces any existing file of that name, since nothing is appended.
            FileUtils.writeStringToFile(new File(tmpDir, getFileName()), content.toString(), StandardCharsets.UTF_8);
            return true;
        } catch (InstantiationException | IllegalAccessException | IOException e) {
            return failure(e);
        }
    }

    /**
     * @return the text to write.
     */
    protected abstract StringBuilderWrapper doProduceContent(T configuration)
            throws InstantiationException, IllegalAccessException, IOException;

    /**
     * @return the name of the file that the text is written to.
     */
    protected abstract String getFileName();
}
