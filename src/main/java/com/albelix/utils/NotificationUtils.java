/*
 * Asks the app's NotificationManager whether this app is allowed to post notifications.
 */
package com.albelix.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.albelix.myfitapplib.App;

public class NotificationUtils {

    public static boolean isNotificationEnabled() {
        return ((NotificationManager) App.instance().getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }
}
