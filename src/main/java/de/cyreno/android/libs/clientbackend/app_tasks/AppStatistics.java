package de.cyreno.android.libs.clientbackend.app_tasks;

/**
 * Holds two snapshots, the previous run's values and the current run's values. Every field stays
 * at UNKNOWN_VALUE (-1) until it is set.
 */
public final class AppStatistics {
    // //////////////////////////////////////////////////////////////////////////
    //
    // constants
    //

    /**
     * Value that is returned for currently unknown values.
     */
    public static final int UNKNOWN_VALUE = -1;

    // //////////////////////////////////////////////////////////////////////////
    //
    // members
    //

    private int currentAppVersion         = UNKNOWN_VALUE;
    /**
     * currentAppStarts counts starts across all versions. currentAppVersionStarts counts only
     * starts since the version last changed.
     */
    private int currentAppStarts          = UNKNOWN_VALUE;
    private int currentAppVersionStarts   = UNKNOWN_VALUE;

    /**
     * The last* fields hold what the previous run stored as its current* values. After a version
     * change, lastAppVersionStarts is set to 0 rather than the old count.
     */
    private int lastAppVersion            = UNKNOWN_VALUE;
    private int lastAppStarts             = UNKNOWN_VALUE;
    private int lastAppVersionStarts      = UNKNOWN_VALUE;

    // //////////////////////////////////////////////////////////////////////////
    // **************************************************************************
    //
    // public instance methods
    //

    /**
     * Returns how many times the app version of the last startup was used.
     */
    public int getLastAppVersionStarts() {
        return this.lastAppVersionStarts;
    }

    public void setLastAppVersionStarts(final int lastAppVersionStarts) {
        this.lastAppVersionStarts = lastAppVersionStarts;
    }

    /**
     * Returns how many app-starts were recorded for the last run.
     */
    public int getLastAppStarts() {
        return this.lastAppStarts;
    }

    public void setLastAppStarts(final int lastAppStarts) {
        this.lastAppStarts = lastAppStarts;
    }

    /**
     * Returns the app version from the last startup run.
     *
     * @return the last app version
     */
    public int getLastAppVersion() {
        return this.lastAppVersion;
    }

    public void setLastAppVersion(final int lastAppVersion) {
        this.lastAppVersion = lastAppVersion;
    }

    /**
     * Returns how many times the current app version was used.
     */
    public int getCurrentAppVersionStarts() {
        return this.currentAppVersionStarts;
    }

    public void setCurrentAppVersionStarts(final int currentAppVersionStarts) {
        this.currentAppVersionStarts = currentAppVersionStarts;
    }

    /**
     * Returns how many app-starts are recorded for the current run.
     */
    public int getCurrentAppStarts() {
        return this.currentAppStarts;
    }

    public void setCurrentAppStarts(final int currentAppStarts) {
        this.currentAppStarts = currentAppStarts;
    }

    /**
     * Returns the app version of the current run.
     */
    public int getCurrentAppVersion() {
        return this.currentAppVersion;
    }

    public void setCurrentAppVersion(final int currentAppVersion) {
        this.currentAppVersion = currentAppVersion;
    }

    /**
     * Returns true if and only if the last and the current app version differ.
     */
    public boolean didVersionChange() {
        // On a first run, lastAppVersion is -1, so any real version counts as a change (for
        // example -1 vs 42 gives true). If both are unknown, this returns false.
        return this.currentAppVersion != this.lastAppVersion;
    }

    // // end of public instance methods
}
