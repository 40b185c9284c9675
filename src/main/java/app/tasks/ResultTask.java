package app.tasks;

import app.atlas.MapPoint;
import app.web.JsBridge;
import app.web.UiTask;

/**
 * Runs on the UI thread with the result of a rate sync; only a non-null result runs UiTask
 * action 3, which redraws the currency widgets and pushes the bootstrap sync.
 */
public final class ResultTask implements Runnable {

    public final int action;
    public final JsBridge bridge;
    public final MapPoint result;

    public ResultTask(JsBridge bridge, int action, MapPoint result) {
        this.action = action;
        this.bridge = bridge;
        this.result = result;
    }

    @Override
    public final void run() {
        if (this.result != null) {
            new UiTask(this.bridge.activity, 3).run();
        }
    }
}
