/*
 * Posts a theme change to the bridge's activity, passing the boolean straight to applyTheme;
 * action 0 and every other code do the same thing.
 */
package app.web;

public final class BoolTask implements Runnable {

    public final int action;
    public final JsBridge bridge;
    public final boolean value;

    public BoolTask(JsBridge bridge, boolean value, int action) {
        this.action = action;
        this.bridge = bridge;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.bridge.activity.applyTheme(this.value);
                return;
            default:
                this.bridge.activity.applyTheme(this.value);
                return;
        }
    }
}
