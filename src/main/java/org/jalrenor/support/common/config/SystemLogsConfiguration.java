/*
 * Holds the time window and scrubbing flags for log collection. The window comes either as start
 * and end dates or as a day count. Each constructor sets one form and leaves the other null, so
 * readers must check which one is present.
 */
package org.jalrenor.support.common.config;

import java.util.Date;

import org.jalrenor.support.common.CollectConfiguration;
import org.joda.time.DateTime;

public class SystemLogsConfiguration extends CollectConfiguration {

    private Date startDate;
    private Date endDate;
    private Integer daysCount;
    private boolean scrubIPs;
    private boolean scrubUserNames;

    /**
     * Sets a window from exactly one day before the current moment up to that moment.
     */
    public SystemLogsConfiguration() {
        // default is 1 day ago
        endDate = new Date();
        startDate = new DateTime(endDate).minusDays(1).toDate();
        scrubIPs = false;
        scrubUserNames = false;
    }

    public SystemLogsConfiguration(boolean enabled, Date startDate, Date endDate, boolean scrubIPs, boolean scrubUserNames) {
        super(enabled);
        this.startDate = startDate;
        this.endDate = endDate;
        this.scrubIPs = scrubIPs;
        this.scrubUserNames = scrubUserNames;
    }

    /**
     * The scrubbing flags are not set here and keep their false default.
     */
    public SystemLogsConfiguration(boolean enabled, Date startDate, Date endDate) {
        super(enabled);
        this.startDate = startDate;
        this.endDate = endDate;
        this.daysCount = null;
    }

    /**
     * Both dates are null here, so getStartDate and getEndDate return null after this constructor.
     */
    public SystemLogsConfiguration(boolean enabled, Integer daysCount) {
        super(enabled);
        this.daysCount = daysCount;
        this.startDate = null;
        this.endDate = null;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getDaysCount() {
        return daysCount;
    }

    public boolean isScrubIPs() {
        return scrubIPs;
    }

    public boolean isScrubUserNames() {
        return scrubUserNames;
    }
}
