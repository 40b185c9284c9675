package app.web;

import android.webkit.ValueCallback;

import ru.selvovio.phuquoc.MainActivity;

/**
 * Receives a script's return value, which evaluateJavascript delivers as JSON text, so boolean
 * true arrives as the string "true".
 */
public final class ScriptResultCallback implements ValueCallback {
    public final MainActivity activity;

    public ScriptResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        MainActivity mainActivity = this.activity;
        // Anything but "true" from the page falls back to the activity's own handling
        if (!"true".equals((String) obj)) {
            mainActivity.runOnUiThread(new UiTask(mainActivity, 1));
        }
    }
}
