/*
 * Refreshes home-screen widgets and pushes state to the page, with the integer action choosing
 * which widgets are touched. Codes 0 and 3 refresh the currency widgets and then sync. Codes 1 and
 * 7 refresh every widget kind and then sync, 4 and 6 refresh only trip-plan widgets, 2 only syncs,
 * and 5 gives haptic feedback. Any other code runs a currency-rate sync and posts its result to
 * the UI thread as ResultTask action 6.
 */
package app.web;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.HapticFeedbackConstants;
import android.view.View;

import app.tasks.ResultTask;
import ru.selvovio.phuquoc.MainActivity;
import ru.selvovio.phuquoc.data.CurrencySyncWorker;
import ru.selvovio.phuquoc.widgets.CurrencyWidgetProvider;
import ru.selvovio.phuquoc.widgets.PhraseWidgetProvider;
import ru.selvovio.phuquoc.widgets.PhuQuocNowWidgetProvider;
import ru.selvovio.phuquoc.widgets.QuickSpotsWidgetProvider;
import ru.selvovio.phuquoc.widgets.TaxiHomeWidgetProvider;
import ru.selvovio.phuquoc.widgets.TripPlanWidgetProvider;

public final class RefreshTask implements Runnable {

    /**
     * Selects the refresh branch in run: codes 0 to 7 each have a case, and any other value runs
     * the rate sync.
     */
    public final int action;
    /**
     * Supplies the activity whose widgets and page are refreshed.
     */
    public final JsBridge bridge;

    public RefreshTask(JsBridge bridge, int action) {
        this.action = action;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.bridge.activity;
        switch (this.action) {
            case 0:
                CurrencyWidgetProvider.refreshWidgets(mainActivity);
                mainActivity.pushBootstrapSync();
                return;
            // Every widget kind is refreshed in a fixed order, and the bootstrap sync is pushed
            // only after all of them.
            case 1:
                CurrencyWidgetProvider.refreshWidgets(mainActivity);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mainActivity);
                // Widgets are updated only for ids that are actually placed. A null or empty id
                // array means no widget of that kind exists, and its update is skipped.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(mainActivity, PhuQuocNowWidgetProvider.class));
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    PhuQuocNowWidgetProvider.updateWidgets(mainActivity, appWidgetManager, appWidgetIds);
                }
                PhraseWidgetProvider.refreshWidgets(mainActivity);
                AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(mainActivity);
                int[] appWidgetIds2 = appWidgetManager2.getAppWidgetIds(new ComponentName(mainActivity, QuickSpotsWidgetProvider.class));
                if (appWidgetIds2 != null && appWidgetIds2.length > 0) {
                    QuickSpotsWidgetProvider.updateWidgets(mainActivity, appWidgetManager2, appWidgetIds2);
                }
                AppWidgetManager appWidgetManager3 = AppWidgetManager.getInstance(mainActivity);
                int[] appWidgetIds3 = appWidgetManager3.getAppWidgetIds(new ComponentName(mainActivity, TaxiHomeWidgetProvider.class));
                if (appWidgetIds3 != null && appWidgetIds3.length > 0) {
                    TaxiHomeWidgetProvider.updateWidgets(mainActivity, appWidgetManager3, appWidgetIds3);
                }
                // Trip-plan widgets are refreshed through refreshAll rather than through an id
                // lookup here.
                TripPlanWidgetProvider.refreshAll(mainActivity);
                mainActivity.pushBootstrapSync();
                return;
            case 2:
                // Pushes page state without touching any widget.
                mainActivity.pushBootstrapSync();
                return;
            case 3:
                CurrencyWidgetProvider.refreshWidgets(mainActivity);
                mainActivity.pushBootstrapSync();
                return;
            case 4:
                TripPlanWidgetProvider.refreshAll(mainActivity);
                return;
            case 5:
                // Haptic feedback goes through the WebView, so it needs that view to exist.
                View view = mainActivity.webView;
                if (view != null) {
                    // Nothing happens when there is no WebView.
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    return;
                }
                return;
            case 6:
                TripPlanWidgetProvider.refreshAll(mainActivity);
                return;
            case 7:
                // Runs the same sequence as action 1: currency, the three id-checked kinds,
                // phrase, trip plan, then the sync push.
                CurrencyWidgetProvider.refreshWidgets(mainActivity);
                AppWidgetManager appWidgetManager4 = AppWidgetManager.getInstance(mainActivity);
                int[] appWidgetIds4 = appWidgetManager4.getAppWidgetIds(new ComponentName(mainActivity, PhuQuocNowWidgetProvider.class));
                if (appWidgetIds4 != null && appWidgetIds4.length > 0) {
                    PhuQuocNowWidgetProvider.updateWidgets(mainActivity, appWidgetManager4, appWidgetIds4);
                }
                PhraseWidgetProvider.refreshWidgets(mainActivity);
                AppWidgetManager appWidgetManager5 = AppWidgetManager.getInstance(mainActivity);
                int[] appWidgetIds5 = appWidgetManager5.getAppWidgetIds(new ComponentName(mainActivity, QuickSpotsWidgetProvider.class));
                if (appWidgetIds5 != null && appWidgetIds5.length > 0) {
                    QuickSpotsWidgetProvider.updateWidgets(mainActivity, appWidgetManager5, appWidgetIds5);
                }
                AppWidgetManager appWidgetManager6 = AppWidgetManager.getInstance(mainActivity);
                int[] appWidgetIds6 = appWidgetManager6.getAppWidgetIds(new ComponentName(mainActivity, TaxiHomeWidgetProvider.class));
                if (appWidgetIds6 != null && appWidgetIds6.length > 0) {
                    TaxiHomeWidgetProvider.updateWidgets(mainActivity, appWidgetManager6, appWidgetIds6);
                }
                TripPlanWidgetProvider.refreshAll(mainActivity);
                mainActivity.pushBootstrapSync();
                return;
            default:
                // syncRates runs synchronously on whatever thread runs this task; only the
                // ResultTask hand-off moves to the UI thread.
                mainActivity.runOnUiThread(new ResultTask(this.bridge, 6, CurrencySyncWorker.syncRates(mainActivity)));
                return;
        }
    }
}
