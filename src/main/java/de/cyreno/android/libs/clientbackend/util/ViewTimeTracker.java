package de.cyreno.android.libs.clientbackend.util;

/**
 * The unit of the returned time is not fixed by this interface.
 */
public interface ViewTimeTracker {


    /**
     * @return the amount of time the user was viewing something else than the activity/view
     * which was providing the content we're trying to track.
     */
    public long getUserOutOfViewTime();
}
