/*
 * Holds one ad server entry's priority, timeout, timing and status, and turns them into JSON. A
 * new entry has status "2" and duration "0". onStart stamps start and end with the current time,
 * and onEnd sets the final status and end time and stores the milliseconds between them as a
 * string.
 */
package com.soltebex.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MNGStack {
    private static final String TAG = MNGStack.class.getSimpleName();
    private String mAdserver;
    private String mPriority;
    private String mStatus;
    private String mDuration;
    private Date mStart;
    private Date mEnd;
    private String mTimeout;

    public MNGStack(String adServer, String priority) {
        mDuration = "0";
        mAdserver = adServer;
        mPriority = priority;
        mStatus = "2";
    }

    public void onStart() {
        mStart = new Date();
        // End is set too, so an entry that never reaches onEnd reports equal start and end times.
        mEnd = new Date();
    }

    public void onEnd(String status) {
        mStatus = status;
        mEnd = new Date();
        mDuration = "" + MNGUtils.getDateDifferance(mStart, mEnd,
                TimeUnit.MILLISECONDS);
    }

    public void setTimeOut(String timeout) {
        mTimeout = timeout;
    }

    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("adserver", mAdserver);
            json.put("priority", mPriority);
            json.put("timeout", mTimeout);
            json.put("start", MNGUtils.getStringTimeStamp(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", mStart));
            json.put("end", MNGUtils.getStringTimeStamp(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", mEnd));
            json.put("duration", mDuration);
            json.put("status", mStatus);
        } catch (JSONException e) {
            // A JSON failure is only logged; the partly filled object is still returned.
            MNGDebugLog.e(TAG, e.toString());
        }
        return json;
    }

}
