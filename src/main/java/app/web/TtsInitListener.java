/*
 * Records the outcome of text-to-speech engine setup on the activity. On success it sets ready and
 * the status "ready", then posts UiTask action 2, which pushes a bootstrap sync. Any other status
 * clears ready and stores "error:" combined with the numeric code.
 */
package app.web;

import android.speech.tts.TextToSpeech;

import app.common.PayoutModes;
import ru.selvovio.phuquoc.MainActivity;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final MainActivity activity;

    public TtsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInit(int status) {
        MainActivity mainActivity = this.activity;
        // Only on success is the state marked ready and UiTask action 2
        // posted to the UI thread.
        if (status == TextToSpeech.SUCCESS) {
            mainActivity.ready = true;
            mainActivity.status = "ready";
            mainActivity.runOnUiThread(new UiTask(mainActivity, 2));
        } else {
            mainActivity.ready = false;
            mainActivity.status = PayoutModes.concat("error:", status);
        }
    }
}
