/*
 * Runs small activity jobs chosen by an integer action. Action 0 syncs currency rates and, if a
 * result comes back, posts action 3 to the UI thread. Action 1 goes back or exits, 2 pushes a
 * bootstrap sync, 3 refreshes currency widgets and then syncs, and any other code hides the
 * loading view. Action 0 calls syncRates directly on the thread running the task.
 */
package app.web;

import android.view.View;

import ru.selvovio.phuquoc.MainActivity;
import ru.selvovio.phuquoc.data.CurrencySyncWorker;
import ru.selvovio.phuquoc.widgets.CurrencyWidgetProvider;

public final class UiTask implements Runnable {

    public final int action;
    public final MainActivity activity;

    public UiTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                // A null result skips both the widget refresh and the sync.
                if (CurrencySyncWorker.syncRates(mainActivity) != null) {
                    mainActivity.runOnUiThread(new UiTask(mainActivity, 3));
                }
                return;
            case 1:
                MainActivity.goBackOrExit(mainActivity);
                return;
            case 2:
                mainActivity.pushBootstrapSync();
                return;
            case 3:
                CurrencyWidgetProvider.refreshWidgets(mainActivity);
                mainActivity.pushBootstrapSync();
                return;
            default:
                View view = mainActivity.loadingView;
                if (view != null) {
                    // GONE, so the view also stops taking layout space.
                    view.setVisibility(View.GONE);
                    return;
                }
                return;
        }
    }
}
