/*
 * Answers a web page's geolocation prompt by checking the app's fine-location permission. If it is
 * granted, the origin is allowed at once. Otherwise the fine and coarse location permissions are
 * requested under request code 410, and the page is refused for this request. Because the refusal
 * is not retained, a later grant takes effect the next time the page asks.
 */
package app.web;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import java.util.Arrays;
import java.util.HashSet;

import app.common.PayoutModes;
import app.notify.NotificationChecker;
import ru.selvovio.phuquoc.MainActivity;

public final class GeolocationChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public GeolocationChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        MainActivity mainActivity = this.activity;
        // Holds PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1); the notification branch maps to
        // the same two values.
        int permissionState;
        if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.ACCESS_FINE_LOCATION")) {
            permissionState = new NotificationChecker(mainActivity).notificationManager.areNotificationsEnabled() ? 0 : -1;
        } else {
            int pid = Process.myPid();
            int uid = Process.myUid();
            permissionState = mainActivity.checkPermission("android.permission.ACCESS_FINE_LOCATION", pid, uid);
        }
        // The third argument false means the grant is not
        // retained, so the page is prompted again on its next request.
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(origin, true, false);
            return;
        }
        String[] strArr = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        HashSet hashSet = new HashSet();
        // Rejects any empty permission name, and on API levels below 33 records the index of any
        // notification permission. Neither location entry matches, so the set stays empty.
        for (int i = 0; i < 2; i++) {
            String str = strArr[i];
            if (TextUtils.isEmpty(str)) {
                throw new IllegalArgumentException(PayoutModes.appendAndBuild(new StringBuilder("Permission request for permissions "), Arrays.toString(strArr), " must not contain null or empty values"));
            }
            if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(strArr[i], "android.permission.POST_NOTIFICATIONS")) {
                hashSet.add(Integer.valueOf(i));
            }
        }
        int size = hashSet.size();
        // With an empty set, size is 0, so the full array is kept and requested in the else
        // branch.
        String[] strArr2 = size > 0 ? new String[2 - size] : strArr;
        if (size > 0) {
            if (size != 2) {
                int i2 = 0;
                for (int i3 = 0; i3 < 2; i3++) {
                    if (!hashSet.contains(Integer.valueOf(i3))) {
                        strArr2[i2] = strArr[i3];
                        i2++;
                    }
                }
                mainActivity.requestPermissions(strArr, 410);
            }
        } else {
            mainActivity.requestPermissions(strArr, 410);
        }
        // Runs whatever the permission outcome, denying this request without retaining the answer.
        callback.invoke(origin, false, false);
    }
}
