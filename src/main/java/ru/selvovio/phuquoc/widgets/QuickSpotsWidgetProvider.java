/*
 * Renders the quick-spots home-screen widget. It shows a home row, a rotating "secret" spot next
 * to the city's featured spot, and a city tag, and each one opens MainActivity on a chosen tab.
 * Tapping the next button sends the custom broadcast back to this provider. onReceive then
 * advances the stored "secret_index" and re-renders every placed instance through updateWidgets,
 * which reads that index to pick the first spot. Both onUpdate and the broadcast path end in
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

import app.prefs.AppPrefs;

import app.atlas.CityGuide;
import app.atlas.City;
import app.atlas.Spot;

import ru.selvovio.phuquoc.MainActivity;
import ru.selvovio.phuquoc.R;

public class QuickSpotsWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the standard widget broadcasts still reach onUpdate; the
        // custom action is handled only after that.
        super.onReceive(context, intent);
        if (intent != null && "ru.selvovio.phuquoc.ACTION_WIDGET_SPOTS_NEXT_SECRET".equals(intent.getAction())) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("phuquoc_prefs", Context.MODE_PRIVATE);
            String cityId = sp.getString("selected_city", "phuquoc");
            // The cycle length depends on the city: the Phu Quoc spot list size for "phuquoc",
            // otherwise 2, matching the two secrets updateWidgets alternates between. A null or
            // blank city falls back to "phuquoc" before normalizing.
            int total = "phuquoc".equals(AppPrefs.normalizeCity(cityId == null || cityId.trim().isEmpty() ? "phuquoc" : cityId.trim()))
                    ? CityGuide.phuQuocSpots.size() : 2;
            // Advances and wraps the index: with 5 spots, a stored 4 becomes (4+1)%5 = 0, and a
            // negative stored value is treated as 0 and becomes 1.
            int next = (Math.max(0, sp.getInt("secret_index", 0)) + 1) % total;
            sp.edit().putInt("secret_index", Math.max(0, next)).apply();
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] ids = mgr.getAppWidgetIds(new ComponentName(context, QuickSpotsWidgetProvider.class));
            // Re-renders every placed instance, because only the stored index changed and nothing
            // else would push the new spot to the views.
            if (ids != null && ids.length > 0) updateWidgets(context, mgr, ids);
        }
    }

    /**
     * Builds a single RemoteViews and applies it to every given id, so all instances show
     * identical content. It is static so the broadcast path can call it without a provider
     * instance.
     */
    public static void updateWidgets(Context context, AppWidgetManager mgr, int[] ids) {
        AppPrefs opt = new AppPrefs(context);
        String cityId = opt.getCity();
        City city = CityGuide.findCity(cityId);
        
        String home = opt.getHomeName();
        String subtitle = opt.getHomeAddress();
        
        int idx = Math.max(0, opt.prefs.getInt("secret_index", 0));

        // quick2 is always the featured spot; quick1 is assigned in both branches below.
        Spot quick1, quick2 = city.featuredSpot;

        if ("phuquoc".equals(AppPrefs.normalizeCity(cityId))) {
            // Example: an index of 7 with 5 spots picks element 2.
            int safe = Math.abs(idx) % CityGuide.phuQuocSpots.size();
            quick1 = (Spot) CityGuide.phuQuocSpots.get(safe);
        } else {
            // An even index shows the first secret and an odd index shows the second.
            quick1 = (Math.abs(idx) % 2 == 0) ? city.firstSecret : city.secondSecret;
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_quick_spots);

        rv.setTextViewText(R.id.qs_home_title, "Домой");
        rv.setTextViewText(R.id.qs_home_sub, home + " · " + subtitle);

        // Section 2: Secrets
        rv.setTextViewText(R.id.qs_sec1_title, quick1.title);
        rv.setTextViewText(R.id.qs_sec1_sub, quick1.subtitle);
        
        rv.setTextViewText(R.id.qs_sec2_title, quick2.title);

        rv.setTextViewText(R.id.qs_tag_spot_first, city.name.concat(" · все"));

        // Actions
        Intent nxt = new Intent(context, QuickSpotsWidgetProvider.class);
        // The explicit target plus the custom action route the tap back into onReceive above.
        nxt.setAction("ru.selvovio.phuquoc.ACTION_WIDGET_SPOTS_NEXT_SECRET");
        // Each PendingIntent here uses its own request code (401–405). Intents to the same
        // component that differ only in extras count as equal, so a shared code would make
        // FLAG_UPDATE_CURRENT merge them and overwrite their extras. FLAG_UPDATE_CURRENT refreshes
        // the extras on every render, and FLAG_IMMUTABLE keeps the host from altering them.
        PendingIntent pNext = PendingIntent.getBroadcast(context, 401, nxt, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.qs_btn_next, pNext);

        Intent homeIntent = new Intent(context, MainActivity.class);
        homeIntent.putExtra("extra_target_tab", "phrases");
        homeIntent.putExtra("extra_big_phrase_idx", 0);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pHome = PendingIntent.getActivity(context, 402, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.qs_row_primary, pHome);

        Intent s1Intent = new Intent(context, MainActivity.class);
        s1Intent.putExtra("extra_target_tab", "atlas");
        // The spot id follows the current index, which is why these intents are rebuilt on every
        // render.
        s1Intent.putExtra("extra_spot_id", quick1.id);
        s1Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pS1 = PendingIntent.getActivity(context, 403, s1Intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.qs_row_primary_left, pS1);

        Intent s2Intent = new Intent(context, MainActivity.class);
        s2Intent.putExtra("extra_target_tab", "atlas");
        s2Intent.putExtra("extra_spot_id", quick2.id);
        s2Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pS2 = PendingIntent.getActivity(context, 404, s2Intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.qs_row_primary_right, pS2);

        // Section 3: Atlas tab
        Intent atlasIntent = new Intent(context, MainActivity.class);
        atlasIntent.putExtra("extra_target_tab", "atlas");
        atlasIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pMap = PendingIntent.getActivity(context, 405, atlasIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.qs_row_primary_slotbar, pMap);

        for (int wid : ids) {
            mgr.updateAppWidget(wid, rv);
        }
    }
}
