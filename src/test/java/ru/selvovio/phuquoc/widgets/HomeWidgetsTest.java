/*
 * Places each home screen widget through Host, taps its views or sends its refresh broadcast, then
 * checks the texts shown and the extras of the activity intent each tap starts. Widget state comes
 * from the app's shared preferences, written before placing or between taps. Each test therefore
 * also covers how odd stored values are read: out-of-range indexes, blank or padded city ids, and
 * broken JSON. The now widget depends on the real clock, so its expected texts are computed by
 * helpers from the Vietnam time read just before and just after placing.
 */
package ru.selvovio.phuquoc.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.atlas.CityGuide;
import app.atlas.Phrase;
import ru.selvovio.phuquoc.Host;
import ru.selvovio.phuquoc.R;

/** The phrase, "now", quick spots, taxi home and trip plan widgets, placed and tapped as on a home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {

    /**
     * Takes the next activity the app started; each tap checked here starts one.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Sends an explicit broadcast to the provider, then idles the main looper so onReceive has run
     * before this returns.
     */
    private static void broadcast(Class<?> provider, String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).setClass(RuntimeEnvironment.getApplication(), provider));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phraseWidgetWrapsFillsTheHotelAndTapsCarryTheIndex() {
        // Index 19 is the last of 20 phrases, and the home name is padded with spaces that must be
        // trimmed.
        Host.prefs().edit().putInt("phrase_index", 19).putString("home_name", " Sunset Villa ").putString("home_address", "12 Trần Phú").apply();
        View widget = Host.place(PhraseWidgetProvider.class, R.layout.widget_phrase);
        assertEquals("Покажи местному · Кафе (20/20)", Host.text(widget, R.id.phrase_category));
        // Next wraps from 19 to 0, the taxi phrase, whose {HOTEL} is filled with the trimmed name
        // and the address.
        Host.tap(widget, R.id.phrase_next);
        assertEquals("Cho tôi về Sunset Villa (12 Trần Phú), làm ơn.", Host.text(widget, R.id.phrase_vn));
        assertEquals("Читается: Тьо той ве Sunset Villa, лам ын", Host.text(widget, R.id.phrase_ru));
        // Filling in the hotel must not change the shared phrase list.
        assertEquals("Cho tôi về {HOTEL}, làm ơn.", ((Phrase) CityGuide.phrases.get(0)).vn);
        // Prev wraps back from 0 to 19.
        Host.tap(widget, R.id.phrase_prev);
        assertEquals("Rất ngon! Hẹn gặp lại!", Host.text(widget, R.id.phrase_vn));
        // The card opens with the big-phrase index only; the speak button sends the speak index
        // instead.
        Host.tap(widget, R.id.phrase_flyer_root);
        Intent card = started();
        assertEquals(19, card.getIntExtra("extra_big_phrase_idx", -1));
        assertEquals(-1, card.getIntExtra("extra_speak_phrase_idx", -1));
        Host.tap(widget, R.id.phrase_speak);
        assertEquals(19, started().getIntExtra("extra_speak_phrase_idx", -1));
        // A stored index beyond the list wraps into it.
        Host.prefs().edit().putInt("phrase_index", 45).apply();
        PhraseWidgetProvider.refreshWidgets(RuntimeEnvironment.getApplication());
        // 45 wraps to 45 mod 20 = 5, shown one-based as 6/20.
        assertEquals("Покажи местному · Напитки (6/20)", Host.text(widget, R.id.phrase_category));
    }

    /** What the "now" widget must show at this Vietnam time for a city with this sunset minute. */
    private static String sunset(Calendar now, int sunsetMinute) {
        // Minutes from now until 17:mm. For example, at 16:30 with minute 18 it is 1038 − 990 =
        // 48, shown as "через 48 мин"; at 15:00 it is 138, shown as "2 ч 18 мин".
        int left = 17 * 60 + sunsetMinute - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE);
        String at = String.format(Locale.US, "17:%02d", sunsetMinute);
        // More than 15 minutes left shows a countdown, 15 down to −20 shows sunset happening now,
        // and below −20 the sun has set.
        return left > 15 ? "Закат ~" + at + " · через " + (left >= 60 ? left / 60 + " ч " : "") + left % 60 + " мин"
                : left >= -20 ? "Закат ~" + at + " · прямо сейчас!" : "Солнце село в ~" + at + " · вечер";
    }

    private static String dayTurn(Calendar now, String... ids) {
        int h = now.get(Calendar.HOUR_OF_DAY);
        // Picks the suggestion by Vietnam hour: hours 6–10 give the first, 11–15 the second, 16–18
        // the third, and 19–5 the fourth.
        return ids[h >= 6 && h < 11 ? 0 : h >= 11 && h < 16 ? 1 : h >= 16 && h < 19 ? 2 : 3];
    }

    private static Calendar vietnamNow() {
        return Calendar.getInstance(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
    }

    @Test
    public void nowWidgetCountsToTheCitySunsetInVietnamTimeAndSuggestsBySpot() {
        // The widget reads the JDK clock, which a test cannot set: it is checked against the real Vietnam time.
        Host.prefs().edit().putString("selected_city", " hanoi ").apply();
        // Reading the time on both sides of placing lets the check pass when a minute or hour
        // boundary falls in between.
        Calendar before = vietnamNow();
        View widget = Host.place(PhuQuocNowWidgetProvider.class, R.layout.widget_phuquoc_now);
        Calendar after = vietnamNow();
        // The padded lowercase city id still matches Hanoi.
        assertEquals("ХАНОЙ · ICT", Host.text(widget, R.id.w_city_title));
        String shown = Host.text(widget, R.id.w_sunset_time);
        // Hanoi's sunset minute is 18, so sunset is about 17:18.
        assertTrue(shown, shown.equals(sunset(before, 18)) || shown.equals(sunset(after, 18)));
        assertTrue(Host.text(widget, R.id.w_dayturn_desc).endsWith(" · Ханой"));
        Host.tap(widget, R.id.w_btn_read_more);
        Intent readMore = started();
        assertEquals("atlas", readMore.getStringExtra("extra_target_tab"));
        String spot = readMore.getStringExtra("extra_spot_id");
        String[] hanoi = {"hn-hoan-kiem", "hn-temple-literature", "hn-train-street", "hn-old-quarter"};
        assertTrue(spot, spot.equals(dayTurn(before, hanoi)) || spot.equals(dayTurn(after, hanoi)));
        // An unknown city gets Phu Quoc's guide and suggestions.
        Host.prefs().edit().putString("selected_city", "paris").apply();
        before = vietnamNow();
        // The refresh button redraws the widget with the newly stored city.
        Host.tap(widget, R.id.w_btn_refresh);
        assertEquals("ФУКУОК · ICT", Host.text(widget, R.id.w_city_title));
        Host.tap(widget, R.id.w_btn_read_more);
        spot = started().getStringExtra("extra_spot_id");
        String[] phuQuoc = {"sao-beach", "pho-sai-gon", "on-the-rock", "sonasea-night-market"};
        assertTrue(spot, spot.equals(dayTurn(before, phuQuoc)) || spot.equals(dayTurn(vietnamNow(), phuQuoc)));
    }

    @Test
    public void quickSpotsRotateThroughTheCitySecretsAndTapsOpenThem() {
        // A negative secret index must still land inside the list.
        Host.prefs().edit().putString("home_name", "Sunset Villa").putString("home_address", "12 Trần Phú").putInt("secret_index", -3).apply();
        View widget = Host.place(QuickSpotsWidgetProvider.class, R.layout.widget_quick_spots);
        assertEquals("Sunset Villa · 12 Trần Phú", Host.text(widget, R.id.qs_home_sub));
        assertEquals("Мыс Gành Dầu (смотровая на Камбоджу)", Host.text(widget, R.id.qs_sec1_title));
        assertEquals("Фукуок · все", Host.text(widget, R.id.qs_tag_spot_first));
        // Six taps forward show Chuồn Chuồn, whose left row opens its spot.
        for (int i = 0; i < 6; i++) Host.tap(widget, R.id.qs_btn_next);
        assertEquals("Видовой холм Chuồn Chuồn", Host.text(widget, R.id.qs_sec1_title));
        Host.tap(widget, R.id.qs_row_primary_left);
        assertEquals("chuon-chuon-cafe", started().getStringExtra("extra_spot_id"));
        // A seventh tap brings the first secret back, so Phu Quoc's rotation has seven steps.
        Host.tap(widget, R.id.qs_btn_next);
        assertEquals("Мыс Gành Dầu (смотровая на Камбоджу)", Host.text(widget, R.id.qs_sec1_title));
        Host.tap(widget, R.id.qs_row_primary_right);
        assertEquals("king-kong", started().getStringExtra("extra_spot_id"));
        // The primary row itself opens the phrases tab.
        Host.tap(widget, R.id.qs_row_primary);
        assertEquals("phrases", started().getStringExtra("extra_target_tab"));
        // An uppercase city id also matches, and the next tap switches to Hanoi's secrets.
        Host.prefs().edit().putString("selected_city", "HANOI").apply();
        Host.tap(widget, R.id.qs_btn_next);
        assertEquals("Храм Литературы (Văn Miếu)", Host.text(widget, R.id.qs_sec1_title));
        Host.tap(widget, R.id.qs_btn_next);
        assertEquals("Улица поездов (Train Street)", Host.text(widget, R.id.qs_sec1_title));
        // The second row shows the secret that follows the first.
        assertEquals("Старый квартал («36 улиц»)", Host.text(widget, R.id.qs_sec2_title));
    }

    @Test
    public void taxiHomeShowsThePhraseCityAndAMapPinInAnyLocale() {
        // The default locale is JVM-wide, so it is saved here and restored in finally.
        Locale device = Locale.getDefault();
        // Russian formats decimals with a comma, yet the geo URI must still use dots.
        Locale.setDefault(new Locale("ru", "RU"));
        try {
            Host.prefs().edit().putString("home_name", "Nhà Xanh").putString("selected_city", "danang")
                    .putLong("home_lat", Double.doubleToRawLongBits(10.2)).putLong("home_lng", Double.doubleToRawLongBits(103.9)).apply();
            View widget = Host.place(TaxiHomeWidgetProvider.class, R.layout.widget_taxi_home);
            assertEquals("Cho tôi về Nhà Xanh, làm ơn.", Host.text(widget, R.id.taxi_title));
            assertEquals("ТАКСИ ДОМОЙ · ДАНАНГ", Host.text(widget, R.id.taxi_tag_google));
            Host.tap(widget, R.id.taxi_btn_map);
            // Six-decimal coordinates, with the home name percent-encoded as the pin label.
            assertEquals("geo:10.200000,103.900000?q=10.200000,103.900000(Nh%C3%A0%20Xanh)", started().getDataString());
            Host.tap(widget, R.id.taxi_btn_voice);
            // The voice button speaks phrase 0, the taxi phrase.
            assertEquals(0, started().getIntExtra("extra_speak_phrase_idx", -1));
            Host.prefs().edit().putString("home_name", "Hoa Sen").apply();
            // The refresh action re-reads the home name; with no address stored, the subtitle
            // shows this fixed address after the name.
            broadcast(TaxiHomeWidgetProvider.class, "ru.selvovio.phuquoc.ACTION_WIDGET_TAXI_REFRESH");
            assertEquals("Hoa Sen · 118/3 Trần Hưng Đạo, Khu Phố 7", Host.text(widget, R.id.taxi_sub));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void tripPlanShowsTheCityPlanUnlessSlotsOverrideIt() {
        // A blank city, broken slot JSON and an empty entry in the checked list must each be read
        // without failing.
        Host.prefs().edit().putString("selected_city", " ").putString("plan_slots_json", "{oops")
                .putString("checked_spots", "[\"a\",\"b\",\"\"]").apply();
        View widget = Host.place(TripPlanWidgetProvider.class, R.layout.widget_trip_plan);
        // A blank city falls back to Phu Quoc, and broken JSON falls back to the city's own plan.
        assertEquals("ПЛАН ДНЯ · ФУКУОК", Host.text(widget, R.id.plan_title_top));
        assertEquals("09:00 · Пляж Sao Beach или Bãi Khem", Host.text(widget, R.id.plan_morning_text));
        // The empty id is not counted, so two of the three entries count as done.
        assertEquals("2 пройдено", Host.text(widget, R.id.plan_done));
        // Slot values are trimmed, and a blank slot does not replace the default line.
        Host.prefs().edit().putString("plan_slots_json", "{\"morning\":\" Кофе \",\"day\":\"  \"}").apply();
        broadcast(TripPlanWidgetProvider.class, "ru.selvovio.phuquoc.ACTION_WIDGET_PLAN_REFRESH");
        assertEquals("Кофе", Host.text(widget, R.id.plan_morning_text));
        assertEquals("13:30 · Фо-бо + King Kong Mart / кофе", Host.text(widget, R.id.plan_afternoon_text));
        // The more button opens the atlas tab.
        Host.tap(widget, R.id.plan_more);
        assertEquals("atlas", started().getStringExtra("extra_target_tab"));
    }
}
