package app.web;

import ru.selvovio.phuquoc.MainActivity;

/**
 * Applies the theme flag through the bridge's activity; action 0 and every other code call
 * applyTheme(value) the same way.
 */
public final class BoolTask implements Runnable {

    public final int action;
    public final JsBridge bridge;
    public final boolean value;

    public BoolTask(JsBridge jsBridge, boolean z, int i) {
        this.action = i;
        this.bridge = jsBridge;
        this.value = z;
    }

    @Override
    public final void run() {
        boolean z = this.value;
        JsBridge jsBridge = this.bridge;
        int i = this.action;
        jsBridge.getClass();
        switch (i) {
            case 0:
                int i2 = MainActivity.defaultCode;
                jsBridge.activity.applyTheme(z);
                return;
            default:
                int i3 = MainActivity.defaultCode;
                jsBridge.activity.applyTheme(z);
                return;
        }
    }
}
