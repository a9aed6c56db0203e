package org.jalrenor.support.common.core;

import java.io.File;

import org.jalrenor.support.common.CollectConfiguration;
import org.jalrenor.support.common.core.exceptions.BundleConfigurationException;
import org.slf4j.Logger;

/**
 * What every collector shares: its configuration is checked, and its content is collected into
 * its own folder of the bundle, named after the content.
 */
public abstract class AbstractContentCollector<T extends CollectConfiguration> {

    private final String contentName;

    protected AbstractContentCollector(String contentName) {
        this.contentName = contentName;
    }

    /**
     * Collects the content into bundleDir/contentName.
     *
     * @return false when the configuration is disabled or invalid, else what doCollect returns.
     */
    public boolean collect(T configuration, File bundleDir) {
        // Checked before validation, so a disabled configuration is never validated and no folder
        // is created.
        if (!configuration.isEnabled()) {
            getLog().debug("Collection of {} is disabled", contentName);
            return false;
        }
        // An invalid configuration is logged and reported as false rather than thrown, and the
        // content folder is never created.
        try {
            doEnsureConfiguration(configuration);
        } catch (BundleConfigurationException e) {
            getLog().error("Collection of {} was skipped: {}", contentName, e.getMessage());
            return false;
        }
        // Created only once the configuration passed; an existing folder is reused.
        File tmpDir = new File(bundleDir, contentName);
        tmpDir.mkdirs();
        return doCollect(configuration, tmpDir);
    }

    /**
     * Logs the failure of this collection.
     *
     * @return always false.
     */
    protected boolean failure(Exception e) {
        getLog().error("Collection of {} failed: {}", contentName, e.getMessage());
        // The stack trace goes only to debug level; the error line carries just the message.
        getLog().debug("Exception:", e);
        return false;
    }

    public String getContentName() {
        return contentName;
    }

    /**
     * @return the logger that this collector's messages go to.
     */
    public abstract Logger getLog();

    /**
     * @throws BundleConfigurationException if the configuration cannot be collected with.
     */
    protected abstract void doEnsureConfiguration(T configuration) throws BundleConfigurationException;

    /**
     * Writes the content into tmpDir, which exists.
     *
     * @return true if the content was collected.
     */
    protected abstract boolean doCollect(T configuration, File tmpDir);
}
