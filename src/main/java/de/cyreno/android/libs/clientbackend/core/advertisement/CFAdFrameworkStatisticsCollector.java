package de.cyreno.android.libs.clientbackend.core.advertisement;

/**
 * This is an interface for an object that collects statistics of an CFAdFrameworkManager object
 *
 * For more information about CFAdFramework:
 * @see de.cyreno.android.libs.clientbackend.core.advertisement.CFAdFramework
 */
public interface CFAdFrameworkStatisticsCollector {

    /**
     * This method is called, when the loading of an advertisement (of the given type) was
     * successful
     *
     * @param framework The framework the advertisement was requested from
     * @param type The type of advertisement that was loaded
     */
    public void adLoadSuccess(CFAdFramework framework, int type);

    /**
     * This method is called, when the loading of an advertisement (of the given type) did fail
     *
     * @param framework The framework the advertisement was requested from
     * @param type The type of advertisement that was requested and failed
     */
    public void adLoadFailure(CFAdFramework framework, int type);

    /**
     * This method is called, when the loading of an advertisement (of the given type) was
     * requested
     *
     * @param framework The framework the advertisement was requested from
     * @param type The type of advertisement that was requested
     */
    public void adLoadRequested(CFAdFramework framework, int type);
}
