// Stand-in for Adjust's LogLevel (adjust-android is not served by Maven Central).
package com.adjust.sdk;

public enum LogLevel {
    DEBUG, INFO
}
