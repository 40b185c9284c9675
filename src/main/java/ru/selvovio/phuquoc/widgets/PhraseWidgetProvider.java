/*
 * Drives the phrase home-screen widget, which shows one phrase at a time from the shared
 * CityGuide.phrases list, with buttons to step back and forward. The position is an int stored
 * under "phrase_index" in the "phuquoc_prefs" preferences. onReceive moves it with wrap-around,
 * then refreshWidgets redraws every instance through updatePhraseViews. updatePhraseViews brings
 * the stored index into range, fills in the saved home details for the taxi phrase, and binds the
 * prev/next broadcasts plus two activity launches that carry the index.
 */
package ru.selvovio.phuquoc.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.util.List;

import app.atlas.CityGuide;
import app.atlas.Phrase;

import ru.selvovio.phuquoc.MainActivity;
import ru.selvovio.phuquoc.R;

public class PhraseWidgetProvider extends AppWidgetProvider {


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updatePhraseViews(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent == null || intent.getAction() == null) return;

        // Uses the same application-level prefs file that updatePhraseViews reads, so a step here
        // is seen by the redraw.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("phuquoc_prefs", Context.MODE_PRIVATE);
        int count = CityGuide.phrases.size();
        int currentIndex = prefs.getInt("phrase_index", 0);
        // A negative stored index is treated as 0 before stepping.
        if (currentIndex < 0) currentIndex = 0;

        if ("ru.selvovio.phuquoc.ACTION_WIDGET_PHRASE_NEXT".equals(intent.getAction())) {
            // Wraps at the end: from count - 1, next goes to 0.
            currentIndex = (currentIndex + 1) % count;
            prefs.edit().putInt("phrase_index", Math.max(0, currentIndex)).apply();
            refreshWidgets(context);
        } else if ("ru.selvovio.phuquoc.ACTION_WIDGET_PHRASE_PREV".equals(intent.getAction())) {
            // Adding count before the modulo keeps the result non-negative: with 10 phrases, prev
            // from 0 gives 9.
            currentIndex = (currentIndex - 1 + count) % count;
            prefs.edit().putInt("phrase_index", Math.max(0, currentIndex)).apply();
            refreshWidgets(context);
        }
    }

    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName component = new ComponentName(context, PhraseWidgetProvider.class);
        int[] ids = manager.getAppWidgetIds(component);
        if (ids != null && ids.length > 0) {
            updatePhraseViews(context, manager, ids);
        }
    }

    public static void updatePhraseViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        android.content.Context appCtx = context.getApplicationContext();
        SharedPreferences prefs = appCtx.getSharedPreferences("phuquoc_prefs", Context.MODE_PRIVATE);
        List<Phrase> list = CityGuide.phrases;
        int count = list.size();
        // The stored value may be past the end of the list; the modulo brings it into range, e.g.
        // 12 with 10 phrases shows index 2, without rewriting the stored value.
        int index = Math.max(0, prefs.getInt("phrase_index", 0));
        int safeIndex = Math.abs(index) % count;
        Phrase p = list.get(safeIndex);

        // Resolve the {HOTEL} placeholder with the saved home name and address
        if ("taxi-home".equals(p.id)) {
            // A missing or blank saved name falls back to the default; otherwise it is trimmed.
            // The address below follows the same rule.
            String hotelName = prefs.getString("home_name", "Palm Lodge");
            if (hotelName == null || hotelName.trim().isEmpty()) {
                hotelName = "Palm Lodge";
            } else {
                hotelName = hotelName.trim();
            }

            String hotelAddr = prefs.getString("home_address", "45 Example Street, Block 2");
            if (hotelAddr == null || hotelAddr.trim().isEmpty()) {
                hotelAddr = "45 Example Street, Block 2";
            } else {
                hotelAddr = hotelAddr.trim();
            }
            // Shown as "Name (Address)" in the Vietnamese, Russian and English text.
            StringBuilder hotelDisplaySb = new StringBuilder().append(hotelName).append(" (").append(hotelAddr).append(")");
            String hotelDisplay = hotelDisplaySb.toString();
            String resolvedVn = p.vn.replace("{HOTEL}", hotelDisplay);
            String resolvedRu = p.ru.replace("{HOTEL}", hotelDisplay);
            String resolvedEn = p.en.replace("{HOTEL}", hotelDisplay);
            String resolvedPhoneticAnchor = hotelName; // pronunciation uses the hotel name only
            String resolvedPhonetic = p.phonetic.replace("{HOTEL}", resolvedPhoneticAnchor);
            // A new Phrase is built instead of editing p, so the shared list entry keeps its
            // {HOTEL} placeholder for the next render.
            p = new Phrase(p.id, p.category, resolvedVn, resolvedRu, resolvedEn, resolvedPhonetic);
        }
        final Phrase safePhrase = p;

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_phrase);

        // Header formatting with selected phrase details (category + index)
        views.setTextViewText(R.id.phrase_category, "Покажи местному · " + safePhrase.category + " (" + (safeIndex + 1) + "/" + count + ")");
        views.setTextViewText(R.id.phrase_vn, safePhrase.vn);
        views.setTextViewText(R.id.phrase_translit, safePhrase.ru);
        views.setTextViewText(R.id.phrase_ru, "Читается: " + safePhrase.phonetic);

        // Bind prev/next buttons
        Intent prevIntent = new Intent(context, PhraseWidgetProvider.class);
        prevIntent.setAction("ru.selvovio.phuquoc.ACTION_WIDGET_PHRASE_PREV");
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        flags |= PendingIntent.FLAG_IMMUTABLE;
        // Request codes 301 and 302 keep the prev and next broadcasts separate.
        PendingIntent prevPending = PendingIntent.getBroadcast(context, 301, prevIntent, flags);
        views.setOnClickPendingIntent(R.id.phrase_prev, prevPending);

        Intent nextIntent = new Intent(context, PhraseWidgetProvider.class);
        nextIntent.setAction("ru.selvovio.phuquoc.ACTION_WIDGET_PHRASE_NEXT");
        PendingIntent nextPending = PendingIntent.getBroadcast(context, 302, nextIntent, flags);
        views.setOnClickPendingIntent(R.id.phrase_next, nextPending);

        // Tap on phrase card -> open MainActivity on the phrases tab
        Intent launch = new Intent(context, MainActivity.class);
        launch.putExtra("extra_target_tab", "phrases");
        // The reduced index is passed, so the app opens the same phrase the widget shows.
        launch.putExtra("extra_big_phrase_idx", safeIndex);
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int openFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        openFlags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent launchPending = PendingIntent.getActivity(context, 303, launch, openFlags);
        views.setOnClickPendingIntent(R.id.phrase_flyer_root, launchPending);

        // Tap on speak button -> open MainActivity on the phrases tab and speak the phrase
        Intent speakLaunch = new Intent(context, MainActivity.class);
        speakLaunch.putExtra("extra_target_tab", "phrases");
        speakLaunch.putExtra("extra_big_phrase_idx", safeIndex);
        speakLaunch.putExtra("extra_speak_phrase_idx", safeIndex);
        speakLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // speakLaunch differs from launch only in its extras, which PendingIntent matching
        // ignores, so the distinct request codes 303 and 304 keep FLAG_UPDATE_CURRENT from merging
        // the two.
        PendingIntent speakPending = PendingIntent.getActivity(context, 304, speakLaunch, openFlags);
        views.setOnClickPendingIntent(R.id.phrase_speak, speakPending);

        // The index is global in prefs, so every instance shows the same phrase.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
