package app.notify;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Holds the system notification manager, to ask whether notifications are enabled.
 */
public final class NotificationChecker {

    public final NotificationManager notificationManager;

    public NotificationChecker(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
