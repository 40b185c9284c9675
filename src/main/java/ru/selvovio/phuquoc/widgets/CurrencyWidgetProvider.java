/*
 * Drives the currency home-screen widget, which shows an amount converted between VND, RUB and USD
 * and handles the buttons drawn on it. Each button is a broadcast PendingIntent back to this
 * provider. onReceive changes the amount or the input currency stored in AppPrefs and then redraws
 * every instance through refreshWidgets, which calls updateCurrencyViews. The refresh button
 * fetches rates on a separate thread through WidgetSyncTask. updateCurrencyViews rereads AppPrefs
 * on each call, so the stored amount, currency mode and rates are the only state shared between
 * taps.
 */
package ru.selvovio.phuquoc.widgets;

import app.common.PayoutModes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Locale;

import app.prefs.AppPrefs;

import app.solver.AnchorKind;

import app.atlas.MapPoint;

import ru.selvovio.phuquoc.MainActivity;
import ru.selvovio.phuquoc.R;

import app.calc.ChainCalculator;
import app.tasks.WidgetSyncTask;

public class CurrencyWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateCurrencyViews(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts such as updates to onUpdate;
        // the code below handles only this provider's own button actions.
        super.onReceive(context, intent);
        if (intent == null || intent.getAction() == null) return;

        String action = intent.getAction();
        AppPrefs prefs = new AppPrefs(context);
        int mode = prefs.getCurrencyMode();

        if (ACTION_WIDGET_CUR_SMALL.equals(action)) {
            double amount = prefs.getAmount();
            // The increment depends on AnchorKind.indexOf(mode): 1 adds 100, 2 adds 5, any other
            // value adds 10000. For example, step 1 with a stored amount of 250 saves 350. There
            // is no upper cap.
            int step = AnchorKind.indexOf(mode);
            double inc = (step == 1) ? 100.0 :
                         (step == 2) ? 5.0 : 10000.0;
            prefs.setAmount(amount + inc);
            refreshWidgets(context);
        } else if (ACTION_WIDGET_CUR_MEDIUM.equals(action)) {
            double amount = prefs.getAmount();
            int step = AnchorKind.indexOf(mode);
            // Same scheme with larger steps: 500, 20 or 50000.
            double inc = (step == 1) ? 500.0 :
                         (step == 2) ? 20.0 : 50000.0;
            prefs.setAmount(amount + inc);
            refreshWidgets(context);
        } else if (ACTION_WIDGET_CUR_LARGE.equals(action)) {
            double amount = prefs.getAmount();
            int step = AnchorKind.indexOf(mode);
            // Same scheme with the largest steps: 1000, 50 or 100000.
            double inc = (step == 1) ? 1000.0 :
                         (step == 2) ? 50.0 : 100000.0;
            prefs.setAmount(amount + inc);
            refreshWidgets(context);
        } else if (ACTION_WIDGET_CUR_CLEAR.equals(action)) {
            // Clearing resets the amount to zero whatever the current currency is.
            prefs.setAmount(0);
            refreshWidgets(context);
        } else if (ACTION_WIDGET_CUR_SWAP.equals(action)) {
            // Cycle VND (1) -> RUB (2) -> USD (3) -> VND
            int nextMode = mode;
            // Each switch also resets the amount to a starting value for the new currency; any
            // mode other than 1 or 2 returns to VND with 100000.
            if (mode == 1) {
                nextMode = 2;
                prefs.setAmount(1000.0);
            } else if (mode == 2) {
                nextMode = 3;
                prefs.setAmount(20.0);
            } else {
                nextMode = 1;
                prefs.setAmount(100000.0);
            }
            // The new mode is written straight into the underlying SharedPreferences under
            // "widget_currency", as the code returned by PayoutModes.toCode.
            prefs.prefs.edit().putString("widget_currency", PayoutModes.toCode(nextMode)).apply();
            refreshWidgets(context);
        } else if (ACTION_WIDGET_CUR_REFRESH.equals(action)) {
            // Fetch rates off the main thread
            BroadcastReceiver.PendingResult result = goAsync();
            // goAsync keeps the broadcast alive after onReceive returns until finish is called on
            // the pending result, which is handed to the task together with prefs.
            new Thread(new WidgetSyncTask(context, prefs, result, 5)).start();
        }
    }

    /**
     * Each button's PendingIntent carries one of these actions, and onReceive matches the same
     * strings, so the two must stay identical.
     */
    private static final String ACTION_WIDGET_CUR_SMALL = "ru.selvovio.phuquoc.ACTION_WIDGET_CUR_SMALL";
    private static final String ACTION_WIDGET_CUR_MEDIUM = "ru.selvovio.phuquoc.ACTION_WIDGET_CUR_MEDIUM";
    private static final String ACTION_WIDGET_CUR_LARGE = "ru.selvovio.phuquoc.ACTION_WIDGET_CUR_LARGE";
    private static final String ACTION_WIDGET_CUR_CLEAR = "ru.selvovio.phuquoc.ACTION_WIDGET_CUR_CLEAR";
    private static final String ACTION_WIDGET_CUR_SWAP = "ru.selvovio.phuquoc.ACTION_WIDGET_CUR_SWAP";
    private static final String ACTION_WIDGET_CUR_REFRESH = "ru.selvovio.phuquoc.ACTION_WIDGET_CUR_REFRESH";

    /**
     * The broadcast explicitly targets this provider. FLAG_UPDATE_CURRENT refreshes an existing
     * matching PendingIntent, and FLAG_IMMUTABLE supplies the mutability flag that newer Android
     * releases require.
     */
    public static PendingIntent getActionPendingIntent(int requestCode, Context context, String action) {
        Intent intent = new Intent(context, CurrencyWidgetProvider.class);
        intent.setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName component = new ComponentName(context, CurrencyWidgetProvider.class);
        int[] ids = manager.getAppWidgetIds(component);
        // When no instance is placed, nothing is drawn, so the worker can call this
        // unconditionally.
        if (ids != null && ids.length > 0) {
            updateCurrencyViews(context, manager, ids);
        }
    }

    /**
     * Builds a single RemoteViews from the stored state and applies it to every id passed in.
     */
    public static void updateCurrencyViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppPrefs prefs = new AppPrefs(context);
        MapPoint rates = prefs.getRates();
        int mode = prefs.getCurrencyMode();
        // The payout mode is read from the raw key with "pay" as the default and only selects the
        // header label.
        String methodStr = prefs.prefs.getString("chain_payout_mode", "pay");
        int payoutMode = PayoutModes.fromName(methodStr);

        double amount = prefs.getAmount();
        // A NaN or negative amount is shown as 0 but is not written back to prefs.
        if (Double.isNaN(amount) || amount < 0) amount = 0.0;

        // Fallback rates when nothing valid is stored
        double vndPerRub = rates.lat > 10 ? rates.lat : 314.0;
        double vndPerUsd = rates.lng > 1000 ? rates.lng : 26800.0;

        // Convert the entered amount to VND: 1 = VND, 2 = RUB, otherwise USD
        double vnd = amount;
        if (mode != 1) {
            if (mode == 2) {
                vnd = amount * vndPerRub;
            } else {
                vnd = amount * vndPerUsd;
            }
        }
        // Example with the fallback rates: mode 2 and amount 1000 give vnd = 314000, rub = 1000
        // and usd = 314000 / 26800 ≈ 11.72.
        double rub = vnd / vndPerRub;
        double usd = vnd / vndPerUsd;

        // Payout mode 2 shows "P2P"; every other mode shows the other label.
        String payoutLabel = (payoutMode == 2) ? "P2P" : "Bybit Pay";

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_currency);

        // Flyer header and tag
        views.setTextViewText(R.id.cur_t1, String.format(Locale.US, "1 ₽ = %.0f ₫ (%s)", vndPerRub, payoutLabel));
        views.setTextViewText(R.id.cur_tag, PayoutModes.toCode(mode));

        // Amount formatting & swapping
        String vndStr = ChainCalculator.formatAmount(vnd, 1);
        String rubStr = ChainCalculator.formatAmount(rub, 2);
        String usdStr = ChainCalculator.formatUsd(usd);

        // The entered currency becomes the main line and the other two become the results. The
        // captions are set here, but the actual increments come from the step logic in onReceive,
        // so the two must be changed together.
        if (mode == 1) {
            views.setTextViewText(R.id.cur_pay_main, vndStr);
            views.setTextViewText(R.id.cur_pay_hint, "Ввод в VND");
            views.setTextViewText(R.id.cur_receive_main, "≈ " + rubStr);
            views.setTextViewText(R.id.cur_receive_sub, usdStr + " USD");
            // Quick actions
            views.setTextViewText(R.id.cur_q1, "+10k");
            views.setTextViewText(R.id.cur_q2, "+50k");
            views.setTextViewText(R.id.cur_q3, "+100k");
        } else if (mode == 2) {
            views.setTextViewText(R.id.cur_pay_main, rubStr);
            views.setTextViewText(R.id.cur_pay_hint, "Ввод в RUB");
            views.setTextViewText(R.id.cur_receive_main, vndStr);
            views.setTextViewText(R.id.cur_receive_sub, usdStr + " USD");
            views.setTextViewText(R.id.cur_q1, "+100₽");
            views.setTextViewText(R.id.cur_q2, "+500₽");
            views.setTextViewText(R.id.cur_q3, "+1000₽");
        } else {
            views.setTextViewText(R.id.cur_pay_main, usdStr);
            views.setTextViewText(R.id.cur_pay_hint, "Ввод в USD");
            views.setTextViewText(R.id.cur_receive_main, vndStr);
            views.setTextViewText(R.id.cur_receive_sub, "≈ " + rubStr);
            views.setTextViewText(R.id.cur_q1, "+$5");
            views.setTextViewText(R.id.cur_q2, "+$20");
            views.setTextViewText(R.id.cur_q3, "+$50");
        }

        // Binding quick actions
        views.setOnClickPendingIntent(R.id.cur_q1, getActionPendingIntent(101, context, ACTION_WIDGET_CUR_SMALL));
        views.setOnClickPendingIntent(R.id.cur_q2, getActionPendingIntent(102, context, ACTION_WIDGET_CUR_MEDIUM));
        views.setOnClickPendingIntent(R.id.cur_q3, getActionPendingIntent(103, context, ACTION_WIDGET_CUR_LARGE));
        views.setOnClickPendingIntent(R.id.cur_q4, getActionPendingIntent(104, context, ACTION_WIDGET_CUR_CLEAR));
        views.setOnClickPendingIntent(R.id.cur_swap, getActionPendingIntent(105, context, ACTION_WIDGET_CUR_SWAP));
        views.setOnClickPendingIntent(R.id.cur_refresh, getActionPendingIntent(106, context, ACTION_WIDGET_CUR_REFRESH));

        // Tap on widget -> open MainActivity
        Intent launch = new Intent(context, MainActivity.class);
        launch.putExtra("extra_target_tab", "converter");
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int openFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Request code 107 is distinct from the button codes; tapping the root opens the converter
        // tab.
        views.setOnClickPendingIntent(R.id.cur_flyer_root, PendingIntent.getActivity(context, 107, launch, openFlags));

        // The same views object is sent to every instance, so all instances show identical
        // content.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
