// Stand-in for INFOnline's IOLEventType (the INFOnline library is not on Maven Central).
package de.infonline.lib;

public enum IOLEventType {
    ViewAppeared
}
