/*
 * Drives a home-screen widget that shows, for the city saved in shared preferences, an estimated
 * sunset countdown and a suggestion that depends on the current hour in Vietnam time. The system's
 * update broadcast and the widget's own refresh button both lead into updateWidgets. It builds one
 * RemoteViews and pushes it to every given widget id. Suggestions come from a fixed table keyed by
 * the city key that AppPrefs.normalizeCity returns and by four hour bands. The chosen spot id
 * travels to the app's atlas tab when the read-more button is tapped.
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

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.prefs.AppPrefs;

import app.atlas.City;
import app.atlas.CityGuide;

import ru.selvovio.phuquoc.MainActivity;
import ru.selvovio.phuquoc.R;

public class PhuQuocNowWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass call runs first so the standard widget broadcasts still reach onUpdate;
        // the custom refresh action is handled on top of that.
        super.onReceive(context, intent);
        if (intent != null && "ru.selvovio.phuquoc.ACTION_WIDGET_NOW_REFRESH".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The refresh intent carries no widget id, so a tap refreshes every placed instance of
            // this provider, not just the tapped one.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, PhuQuocNowWidgetProvider.class));
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                updateWidgets(context, appWidgetManager, appWidgetIds);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The time zone is fixed to Vietnam, not taken from the device, so the hour bands and the
        // sunset countdown follow local time at the destination.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Minutes since midnight, for example 18:30 gives 18 * 60 + 30 = 1110.
        int nowMinutes = hour * 60 + cal.get(Calendar.MINUTE);
        
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("phuquoc_prefs", Context.MODE_PRIVATE);
        String rawCityId = sp.getString("selected_city", "phuquoc");
        // A missing, blank or whitespace-only stored value falls back to phuquoc, and surrounding
        // spaces are trimmed before the lookup.
        String cityId = (rawCityId == null || rawCityId.trim().isEmpty()) ? "phuquoc" : rawCityId.trim();
        // The looked-up city supplies the title, the display name and the sunset minute offset
        // used below.
        City city = CityGuide.findCity(cityId);
        
        // The suggestion uses the trimmed id, so the hour band and the city match what the title
        // shows.
        String[] dayturn = getDayturn(cityId, hour);
        
        // Sunset is estimated as 17:00 plus the city's minute offset
        String baseSunset = String.format(Locale.US, "%02d:%02d", 17, city.sunsetMinute);
        // With an offset of 40 the estimated sunset is 17:40, which is 1060 minutes.
        int sunsetMinutes = (17 * 60) + city.sunsetMinute;
        // There is no wrap past midnight. At 05:00 (300) with offset 40 the difference is 760, so
        // the widget counts down 12 h 40 min to the same day's sunset.
        int minsToSunset = sunsetMinutes - nowMinutes;
        String sunsetText;
        // More than 15 minutes ahead shows a countdown. At 16:00 with offset 40 the difference is
        // 100, so h is 1 and m is 40.
        if (minsToSunset > 15) {
            int h = minsToSunset / 60;
            int m = minsToSunset % 60;
            // Under one hour the hours part is dropped, for example 45 minutes reads only as
            // minutes.
            sunsetText = h > 0 ? "Закат ~" + baseSunset + " · через " + h + " ч " + m + " мин" : "Закат ~" + baseSunset + " · через " + m + " мин";
        } else if (minsToSunset >= -20) {
            sunsetText = "Закат ~" + baseSunset + " · прямо сейчас!";
        } else {
            sunsetText = "Солнце село в ~" + baseSunset + " · вечер";
        }

        // A single RemoteViews is filled once and shared by all the widget ids updated below.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_phuquoc_now);
        views.setTextViewText(R.id.w_city_title, city.title);
        views.setTextViewText(R.id.w_sunset_time, sunsetText);

        // Index 1 is the title and index 2 the description; index 0, the spot id, is only used for
        // the launch intent.
        views.setTextViewText(R.id.w_dayturn_title, dayturn[1]);
        views.setTextViewText(R.id.w_dayturn_desc, dayturn[2] + " · " + city.name);

        Intent refreshIntent = new Intent(context, PhuQuocNowWidgetProvider.class);
        refreshIntent.setAction("ru.selvovio.phuquoc.ACTION_WIDGET_NOW_REFRESH");
        // Request code 201 differs from the launch code 202, so the two PendingIntents stay
        // separate. A mutability flag is mandatory when targeting Android 12 or later.
        PendingIntent refreshPending = PendingIntent.getBroadcast(
                context, 201, refreshIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.w_btn_refresh, refreshPending);

        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.putExtra("extra_target_tab", "atlas");
        // The extras carry the target tab and the spot id chosen for the current hour band.
        launchIntent.putExtra("extra_spot_id", dayturn[0]);
        // NEW_TASK is needed because the launch starts from outside an activity. CLEAR_TOP brings
        // an existing MainActivity forward and removes the activities above it.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntent matching ignores extras, so FLAG_UPDATE_CURRENT is what replaces the old
        // spot id with the current one on each update.
        PendingIntent launchPending = PendingIntent.getActivity(
                context, 202, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.w_btn_read_more, launchPending);

        // Each id receives the same views, so all placed widgets show identical content.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    // Returns {spot id, title, description}; any city not listed gets the Phu Quoc suggestions
    private static String[] getDayturn(String cityId, int hour) {
        // Any key that matches no branch, including phuquoc itself, falls through to the final
        // default table.
        String key = AppPrefs.normalizeCity(cityId);

        // The hour bands per city are 6–10, 11–15 and 16–18, with everything else going to the
        // evening entry. For example, hour 3 and hour 22 both return the evening suggestion.
        if ("hanoi".equals(key)) {
            if (hour >= 6 && hour < 11) {
                return new String[]{"hn-hoan-kiem",
                        "Утро на озере Хоанкьем",
                        "Красный мост, утренняя гимнастика жителей и храм Нгок-Сон"};
            } else if (hour >= 11 && hour < 16) {
                return new String[]{"hn-temple-literature",
                        "Днём: Храм Литературы и бун-ча",
                        "Тихие дворы первого университета Вьетнама (1070 г.)"};
            } else if (hour >= 16 && hour < 19) {
                return new String[]{"hn-train-street",
                        "К закату: Улица поездов (Train Street)",
                        "Яичный кофе Cà phê trứng и проход поезда по узкой улочке"};
            } else {
                return new String[]{"hn-old-quarter",
                        "Вечерний Старый квартал Ханоя",
                        "36 улиц ремёсел, улица Tạ Hiện и уличный гриль"};
            }
        } else if ("danang".equals(key)) {
            if (hour >= 6 && hour < 11) {
                return new String[]{"dn-my-khe",
                        "Утро на пляже Ми-Кхе",
                        "Свежие волны и один из лучших городских пляжей Вьетнама"};
            } else if (hour >= 11 && hour < 16) {
                return new String[]{"dn-marble-mountains",
                        "Днём: Мраморные горы или рынок Хан",
                        "Пещеры с пагодами или кофе в центре Дананга"};
            } else if (hour >= 16 && hour < 19) {
                return new String[]{"dn-son-tra",
                        "Полуостров Сон-Тра и Леди Будда",
                        "Смотровая на весь залив Дананга в закатном свете"};
            } else {
                return new String[]{"dn-dragon-bridge",
                        "Вечером: Мост Дракона и набережная",
                        "Вечерние огни реки Хан (огненное шоу в Пт-Вс в 21:00)"};
            }
        } else if ("nhatrang".equals(key)) {
            if (hour >= 6 && hour < 11) {
                return new String[]{"nt-tran-phu-beach",
                        "Утро на пляже Чан-Фу",
                        "Мягкое солнце и утренний вьетнамский кофе у моря"};
            } else if (hour >= 11 && hour < 16) {
                return new String[]{"nt-i-resort",
                        "Днём: термальные ванны или рынок Дам",
                        "Минеральные купели I-Resort или фрукты и орехи на Chợ Đầm"};
            } else if (hour >= 16 && hour < 19) {
                return new String[]{"nt-po-nagar",
                        "Золотой час: Чамские башни По-Нагар",
                        "Древние башни VII века с видом на реку Кай и рыбацкие лодки"};
            } else {
                return new String[]{"nt-night-market",
                        "Вечером: Ночной рынок и морепродукты",
                        "Гриль на улице Tháp Bà и прогулка у Башни Лотос"};
            }
        } else if ("hochiminh".equals(key)) {
            if (hour >= 6 && hour < 11) {
                return new String[]{"hcm-post-office",
                        "Утро: Почтамт, Нотр-Дам и Книжная улица",
                        "Колониальная архитектура и тенистая улица кофе в Районе 1"};
            } else if (hour >= 11 && hour < 16) {
                return new String[]{"hcm-cafe-apartments",
                        "Днём: Дом-кафе 42 Nguyễn Huệ",
                        "9 этажей авторских кофеен, затем рынок Бен-Тхань"};
            } else if (hour >= 16 && hour < 19) {
                return new String[]{"hcm-nguyen-hue",
                        "Пешеходный бульвар Nguyễn Huệ",
                        "Главная вечерняя артерия Сайгона у городской ратуши"};
            } else {
                return new String[]{"hcm-ben-thanh",
                        "Вечерний Сайгон и рынок Бен-Тхань",
                        "Палатки с морепродуктами, бань-ми и панорамный вид на реку"};
            }
        } else {
            if (hour >= 6 && hour < 11) {
                return new String[]{"sao-beach",
                        "Утром лучше на Sao Beach",
                        "Чистая вода и минимум волн, до обеда без жары"};
            } else if (hour >= 11 && hour < 16) {
                return new String[]{"pho-sai-gon",
                        "Обед: Phở Sài Gòn или Xin Chào",
                        "Свежий фо-бо и улов дня; потом в спа или кофе со сгущёнкой"};
            } else if (hour >= 16 && hour < 19) {
                return new String[]{"on-the-rock",
                        "Закат: On The Rock или OCSEN",
                        "Выезжайте сейчас: красное солнце падает прямо в залив"};
            } else {
                return new String[]{"sonasea-night-market",
                        "Вечером: Ночной рынок или Grand World",
                        "Ужин на гриле, мороженое и прогулка без жары"};
            }
        }
    }
}
