package app.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;

import app.prefs.AppPrefs;
import ru.selvovio.phuquoc.data.CurrencySyncWorker;
import ru.selvovio.phuquoc.widgets.CurrencyWidgetProvider;

/**
 * Runs the currency widget's refresh off the main thread: syncs the rates, redraws the currency
 * widgets after a save, and always finishes the broadcast's pending result.
 */
public final class WidgetSyncTask implements Runnable {

    public final int action;
    public final Context context;
    public final AppPrefs prefs;
    public final BroadcastReceiver.PendingResult pendingResult;

    public WidgetSyncTask(Context context, AppPrefs appPrefs, BroadcastReceiver.PendingResult result, int action) {
        this.action = action;
        this.context = context;
        this.prefs = appPrefs;
        this.pendingResult = result;
    }

    @Override
    public final void run() {
        try {
            if (CurrencySyncWorker.syncRates(this.context) != null) {
                CurrencyWidgetProvider.refreshWidgets(this.context);
            }
        } finally {
            this.pendingResult.finish();
        }
    }
}
