/*
 * Renders the trip-plan widget: morning, day and evening plan text for the selected city, a count
 * of checked spots, and tap targets that open MainActivity's atlas tab. updateWidgets reads
 * everything straight from the "phuquoc_prefs" store. It starts from the city defaults in
 * CityGuide and overrides them slot by slot with stored JSON. refreshAll looks up every placed
 * instance and re-renders it, and both the custom refresh broadcast and onUpdate reach
 * updateWidgets.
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

import java.util.Locale;

import org.json.JSONObject;

import app.atlas.CityGuide;
import app.atlas.City;

import ru.selvovio.phuquoc.MainActivity;
import ru.selvovio.phuquoc.R;

public class TripPlanWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null && "ru.selvovio.phuquoc.ACTION_WIDGET_PLAN_REFRESH".equals(intent.getAction())) {
            refreshAll(context);
        }
    }

    /**
     * Public and static so other code can refresh all instances; it does nothing when no widget is
     * placed.
     */
    public static void refreshAll(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = mgr.getAppWidgetIds(new ComponentName(context, TripPlanWidgetProvider.class));
        if (ids != null && ids.length > 0) updateWidgets(context, mgr, ids);
    }

    public static void updateWidgets(Context context, AppWidgetManager mgr, int[] ids) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("phuquoc_prefs", Context.MODE_PRIVATE);
        String cityId = sp.getString("selected_city", "phuquoc");
        // A null or blank stored city falls back to "phuquoc"; otherwise the trimmed id is looked
        // up.
        City city = CityGuide.findCity(cityId == null || cityId.trim().isEmpty() ? "phuquoc" : cityId.trim());
        
        String morning = city.morningPlan;
        String day = city.dayPlan;
        String evening = city.eveningPlan;

        // User-edited plan slots override the city defaults
        String plansRaw = sp.getString("plan_slots_json", "");
        if (plansRaw == null) {
            plansRaw = "";
        }
        // A slot is replaced only when its key exists and its trimmed text is non-blank, so
        // {"morning":"Beach","day":"  "} changes morning only. Malformed JSON is swallowed, and
        // the city defaults then stay for all three slots.
        if (!plansRaw.trim().isEmpty()) {
            try {
                JSONObject o = new JSONObject(plansRaw);
                if (o.has("morning") && !o.optString("morning").trim().isEmpty()) {
                    morning = o.optString("morning").trim();
                }
                if (o.has("day") && !o.optString("day").trim().isEmpty()) {
                    day = o.optString("day").trim();
                }
                if (o.has("evening") && !o.optString("evening").trim().isEmpty()) {
                    evening = o.optString("evening").trim();
                }
            } catch (Exception ex) {
            }
        }

        String rawChecked = sp.getString("checked_spots", "");
        if (rawChecked == null) {
            rawChecked = "";
        }
        int doneCount = 0;
        if (!rawChecked.trim().isEmpty()) {
            // Strips the array brackets and quotes, then counts the non-blank comma-separated
            // parts. For example, ["a","b",""] becomes a,b, and gives 2; a repeated entry is
            // counted each time.
            rawChecked = rawChecked.replace("[", "").replace("]", "").replace("\"", "").trim();
            if (!rawChecked.isEmpty()) {
                // Count non-blank entries of the stored list
                for (String item : rawChecked.split(",")) {
                    if (!item.trim().isEmpty()) {
                        doneCount++;
                    }
                }
            }
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_trip_plan);

        rv.setTextViewText(R.id.plan_title_top, "ПЛАН ДНЯ · " + city.name.toUpperCase(Locale.US));
        // The count is plain concatenation, so zero shows as "0 пройдено".
        rv.setTextViewText(R.id.plan_done, doneCount + " пройдено");
        
        rv.setTextViewText(R.id.plan_morning_text, morning);
        rv.setTextViewText(R.id.plan_afternoon_text, day);
        rv.setTextViewText(R.id.plan_evening_text, evening);

        // Intents
        Intent appIntent = new Intent(context, MainActivity.class);
        appIntent.putExtra("extra_target_tab", "atlas");
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pApp = PendingIntent.getActivity(context, 601, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        // The "more" link and the title share one PendingIntent, and both open the atlas tab.
        rv.setOnClickPendingIntent(R.id.plan_more, pApp);
        rv.setOnClickPendingIntent(R.id.plan_title_top, pApp);

        // The same RemoteViews goes to every id, so all instances show the same plan.
        for (int wid : ids) {
            mgr.updateAppWidget(wid, rv);
        }
    }
}
