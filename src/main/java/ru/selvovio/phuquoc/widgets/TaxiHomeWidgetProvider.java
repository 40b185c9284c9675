/*
 * Renders the taxi-home widget. It shows a Vietnamese phrase asking to be taken home to the saved
 * home name, plus the home address. One tap target opens the phrases tab in MainActivity, and a
 * map button points at the saved home coordinates. The custom refresh broadcast and onUpdate both
 * end in updateWidgets, which builds one RemoteViews and applies it to every instance.
 */
package ru.selvovio.phuquoc.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.Locale;

import app.prefs.AppPrefs;

import app.atlas.CityGuide;
import app.atlas.City;

import ru.selvovio.phuquoc.MainActivity;
import ru.selvovio.phuquoc.R;

public class TaxiHomeWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Calling super first keeps the standard widget broadcasts reaching onUpdate.
        super.onReceive(context, intent);
        if (intent != null && "ru.selvovio.phuquoc.ACTION_WIDGET_TAXI_REFRESH".equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] ids = mgr.getAppWidgetIds(new ComponentName(context, TaxiHomeWidgetProvider.class));
            if (ids != null && ids.length > 0) updateWidgets(context, mgr, ids);
        }
    }

    public static void updateWidgets(Context context, AppWidgetManager mgr, int[] ids) {
        AppPrefs opt = new AppPrefs(context);
        String cityId = opt.getCity();
        City city = CityGuide.findCity(cityId);
        
        String home = opt.getHomeName();
        String subtitle = opt.getHomeAddress();
        double homeLat = opt.getHomeLat();
        double homeLng = opt.getHomeLng();


        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_taxi_home);

        // Locale.US keeps the uppercasing of the city name independent of the device locale.
        rv.setTextViewText(R.id.taxi_tag_google, "ТАКСИ ДОМОЙ · " + city.name.toUpperCase(Locale.US));

        rv.setTextViewText(R.id.taxi_title, "Cho tôi về " + home + ", làm ơn.");
        rv.setTextViewText(R.id.taxi_sub, home + " · " + subtitle);

        Intent uIntent = new Intent(context, MainActivity.class);
        uIntent.putExtra("extra_target_tab", "phrases");
        uIntent.putExtra("extra_big_phrase_idx", 0);
        // Both phrase extras carry index 0, so the app opens and speaks the first phrase.
        uIntent.putExtra("extra_speak_phrase_idx", 0);
        uIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent upIntent = PendingIntent.getActivity(context, 501, uIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.taxi_row_primary, upIntent);
        // The row and the voice button share one PendingIntent, so both taps behave identically.
        rv.setOnClickPendingIntent(R.id.taxi_btn_voice, upIntent);

        // Link to Map (GeoUri)
        String geoUri = String.format(Locale.US, "geo:%.6f,%.6f?q=%.6f,%.6f(%s)", homeLat, homeLng, homeLat, homeLng, Uri.encode(home));
        // The geo URI is formatted with Locale.US so coordinates always use a dot separator. For
        // example, lat 10.2 and lng 103.96 give
        // "geo:10.200000,103.960000?q=10.200000,103.960000(label)". Uri.encode escapes spaces or
        // parentheses in the home name so they can't break the label. With no component set, any
        // map app may handle the view.
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 502 differs from 501 so the two PendingIntents stay separate entries.
        PendingIntent pMap = PendingIntent.getActivity(context, 502, mapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.taxi_btn_map, pMap);


        for (int wid : ids) {
            mgr.updateAppWidget(wid, rv);
        }
    }
}
