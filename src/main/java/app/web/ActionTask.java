/*
 * Runs one of three actions for the JavaScript bridge against the bridge's activity, picked by the
 * integer code. Code 0 either pins a home-screen widget or shows a paywall. Code 1 opens an
 * external URL, and any other code switches the page to a tab through intent JSON. The meaning of
 * the argument string depends on the code: it is a widget key for 0, a URL for 1 and a tab name
 * otherwise.
 */
package app.web;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.widget.Toast;

import org.json.JSONObject;

import ru.selvovio.phuquoc.MainActivity;
import ru.selvovio.phuquoc.widgets.CurrencyWidgetProvider;
import ru.selvovio.phuquoc.widgets.PhraseWidgetProvider;
import ru.selvovio.phuquoc.widgets.PhuQuocNowWidgetProvider;
import ru.selvovio.phuquoc.widgets.QuickSpotsWidgetProvider;
import ru.selvovio.phuquoc.widgets.TaxiHomeWidgetProvider;
import ru.selvovio.phuquoc.widgets.TripPlanWidgetProvider;

public final class ActionTask implements Runnable {

    /**
     * Selects the branch in run: 0 handles widget pinning, 1 opens an external URL, and any other
     * value switches the tab.
     */
    public final int action;
    public final JsBridge bridge;
    public final String argument;

    public ActionTask(JsBridge bridge, String argument, int action) {
        this.action = action;
        this.bridge = bridge;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String argument = this.argument;
        JsBridge jsBridge = this.bridge;
        switch (this.action) {
            case 0: {
                MainActivity mainActivity = jsBridge.activity;
                // Every widget except the currency one needs the pro unlock
                if (argument != null && !argument.isEmpty() && !"currency".equals(argument)
                        ? !((SharedPreferences) mainActivity.settingsStore.prefs).getBoolean("pro_unlocked", false) : false) {
                    if (mainActivity.webView != null) {
                        // The argument is known to be non-null here. Every character outside
                        // letters, digits, underscore and hyphen is stripped before the id goes
                        // inside a quoted JavaScript string, so "spots');x(" becomes "spotsx".
                        String widgetId = String.valueOf(argument).replaceAll("[^a-zA-Z0-9_-]", "");
                        // The && guard turns the call into a no-op when the page has not defined
                        // showProWidgetPaywall, and the null callback discards the result.
                        mainActivity.webView.evaluateJavascript("window.showProWidgetPaywall && window.showProWidgetPaywall('" + widgetId
                                + "')", null);
                    }
                } else {
                    // Reached when the argument is null, empty or "currency", or when pro is
                    // unlocked. Any unrecognised key, including null, falls through to the
                    // currency provider.
                    Class<?> providerClass = "now".equals(argument) ? PhuQuocNowWidgetProvider.class
                            : "phrase".equals(argument) ? PhraseWidgetProvider.class
                            : "spots".equals(argument) ? QuickSpotsWidgetProvider.class
                            : "taxi".equals(argument) ? TaxiHomeWidgetProvider.class
                            : "plan".equals(argument) ? TripPlanWidgetProvider.class : CurrencyWidgetProvider.class;
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mainActivity);
                    // Pinning needs launcher support. When pinning is unsupported, or
                    // requestPinAppWidget returns false, the user sees a long toast instead of a
                    // pin dialog, and each of these two cases has its own message.
                    if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                        if (!appWidgetManager.requestPinAppWidget(new ComponentName(mainActivity, providerClass), null, null)) {
                            Toast.makeText(mainActivity,
                                    "\u0414\u043e\u0431\u0430\u0432\u044c\u0442\u0435 \u0432\u0438\u0434\u0436\u0435\u0442 \u0434\u043e\u043b\u0433\u0438\u043c \u043d\u0430\u0436\u0430\u0442\u0438\u0435\u043c \u043d\u0430 \u0440\u0430\u0431\u043e\u0447\u0438\u0439 \u0441\u0442\u043e\u043b",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mainActivity,
                                "\u0414\u043e\u0431\u0430\u0432\u044c\u0442\u0435 \u0432\u0438\u0434\u0436\u0435\u0442 \u0447\u0435\u0440\u0435\u0437 \u043c\u0435\u043d\u044e \u00ab\u0412\u0438\u0434\u0436\u0435\u0442\u044b\u00bb \u043d\u0430 \u0440\u0430\u0431\u043e\u0447\u0435\u043c \u0441\u0442\u043e\u043b\u0435",
                                Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            case 1:
                // The argument is handed straight to the activity's external opener.
                MainActivity.openExternalUrl(jsBridge.activity, argument);
                return;
            default: {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // A null argument defaults to the atlas tab, giving {"tab":"atlas"}. Any other
                    // value, even an empty string, is passed through as given.
                    jsonObject.put("tab", argument == null ? "atlas" : argument);
                    MainActivity mainActivity = jsBridge.activity;
                    String json = jsonObject.toString();
                    mainActivity.dispatchIntentJson(json);
                } catch (Exception e) {
                    // switching the tab is best-effort
                }
                return;
            }
        }
    }
}
