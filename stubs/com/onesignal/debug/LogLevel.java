/* Stand-in for OneSignal's log levels (see OneSignal). */
package com.onesignal.debug;

public enum LogLevel {
    /**
     * Only NONE exists here.
     */
    NONE
}
