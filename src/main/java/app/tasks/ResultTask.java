package app.tasks;

import app.atlas.MapPoint;
import app.web.JsBridge;
import ru.selvovio.phuquoc.MainActivity;
import ru.selvovio.phuquoc.widgets.CurrencyWidgetProvider;

/**
 * Runs on the UI thread with the result of a rate sync; only a non-null result redraws the
 * currency widgets and pushes the bootstrap sync.
 */
public final class ResultTask implements Runnable {

    public final int action;
    public final JsBridge bridge;
    public final MapPoint result;

    public ResultTask(JsBridge jsBridge, int i, MapPoint mapPoint) {
        this.action = i;
        this.bridge = jsBridge;
        this.result = mapPoint;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.bridge.activity;
        if (this.result != null) {
            CurrencyWidgetProvider.refreshWidgets(mainActivity);
            mainActivity.pushBootstrapSync();
        }
    }
}
