/*
 * Stand-in for the OneSignal push SDK (it needs a Firebase Messaging version that isn't served
 * here, and OneSignal's servers): a plain stand-in with what HomeActivity calls. The permission
 * request asks Android for POST_NOTIFICATIONS when the app may not post yet, and answers through
 * the continuation whether it may.
 */
package com.onesignal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.onesignal.debug.LogLevel;

import java.util.function.Consumer;

public final class OneSignal {

    private static final Debug DEBUG = new Debug();
    private static final Notifications NOTIFICATIONS = new Notifications();
    private static Context context;

    public static Debug getDebug() {
        return DEBUG;
    }

    public static void initWithContext(Context context, String appId) {
        // appId is ignored, and nothing registers with OneSignal.
        OneSignal.context = context;
    }

    public static Notifications getNotifications() {
        return NOTIFICATIONS;
    }

    public static final class Debug {
        public void setLogLevel(LogLevel level) {
        }
    }

    public static final class Notifications {
        public void requestPermission(boolean fallbackToSettings, Consumer<Boolean> continuation) {
            String permission = Manifest.permission.POST_NOTIFICATIONS;
            boolean allowed = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            if (!allowed && context instanceof Activity) {
                ((Activity) context).requestPermissions(new String[]{permission}, 0);
            }
            // Answers at once with the state before any dialog, where OneSignal waits for the
            // user's choice; fallbackToSettings is ignored.
            continuation.accept(allowed);
        }
    }
}
