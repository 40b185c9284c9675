/*
 * Drives JsBridge as the page would, on a MainActivity that Robolectric builds over Host's shared
 * preferences. Each test reads the outcome back from those preferences, from AppPrefs, from widget
 * views that Host places and from the last script the WebView evaluated.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowInsetsController;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.atlas.ChainConfig;
import app.prefs.AppPrefs;
import ru.selvovio.phuquoc.Host;
import ru.selvovio.phuquoc.MainActivity;
import ru.selvovio.phuquoc.R;
import ru.selvovio.phuquoc.widgets.CurrencyWidgetProvider;
import ru.selvovio.phuquoc.widgets.TaxiHomeWidgetProvider;
import ru.selvovio.phuquoc.widgets.TripPlanWidgetProvider;

/** The bridge's jobs as the page calls them, on the activity that the host starts. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private final SharedPreferences prefs = Host.prefs();
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final JsBridge bridge = activity.nativeBridge;

    /**
     * Calls the WebView client's onPageFinished by hand, as the loaded page would, so that later
     * pushes reach lastScript.
     */
    private void pageLoaded() {
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "file:///android_asset/atlas.html");
    }

    /**
     * The most recent script handed to the WebView, or null when none was sent.
     */
    private String lastScript() {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void bootstrapCarriesTheStoredStateAndIsPushedOnlyAfterLoad() throws Exception {
        // The stored values lie outside their ranges, so the bootstrap must clamp or replace them:
        // 99 days become 30, a blank style becomes "balanced", plan "weekly" becomes "trip" and a
        // discount of 150 becomes 100.
        prefs.edit().putInt("trip_days", 99).putString("trip_style", " ").putString("selected_city", "hanoi")
                .putString("pro_preview_plan", "weekly").putInt("pro_discount_pct", 150)
                .putString("plan_slots_json", "{\"day\":\"Музей\"}").apply();
        // Manual rate 100 with no fee: 10000 / 100 = 100 USDT, and 100 * 26000 / 10000 = 260 VND
        // per RUB by P2P; payout mode 2 reads back as "p2p".
        new AppPrefs(activity).saveChain(new ChainConfig(10000, 90, 0, 100, 0, 27000, 10, 26000, 2), "ЦБ + Bybit", 5L);
        JSONObject o = new JSONObject(bridge.getRatesJson());
        // 27000 / 90 = 300, the pay rate divided by the CBR rate.
        assertEquals(300.0, o.getDouble("vndPerRub"), 1e-9);
        assertEquals("ЦБ + Bybit", o.getString("source"));
        assertEquals(5L, o.getLong("updatedAtMs"));
        JSONObject chain = o.getJSONObject("chain");
        assertEquals("p2p", chain.getString("payoutMode"));
        assertEquals(100.0, chain.getDouble("usdtReceived"), 1e-9);
        assertEquals(260.0, chain.getDouble("p2pVndPerRub"), 1e-9);
        assertEquals("Tai Tri Guest House", o.getJSONObject("home").getString("name"));
        JSONObject trip = o.getJSONObject("trip");
        assertEquals(30, trip.getInt("days"));
        assertEquals("balanced", trip.getString("style"));
        assertEquals("hanoi", trip.getString("city"));
        assertEquals("trip", o.getJSONObject("pro").getString("plan"));
        assertEquals(100, o.getJSONObject("pro").getInt("discountPct"));
        assertFalse(o.getJSONObject("pro").getBoolean("unlocked"));
        assertEquals("{\"day\":\"Музей\"}", o.getString("planSlotsJson"));
        assertFalse(o.getBoolean("darkTheme"));
        // Before the page has loaded, a push evaluates no script at all.
        activity.pushBootstrapSync();
        assertNull(lastScript());
        pageLoaded();
        activity.pushBootstrapSync();
        assertTrue(lastScript().startsWith("window.PhuQuocApp && window.PhuQuocApp.onNativeSync({\"vndPerRub\":300"));
    }

    @Test
    public void homeIsStoredTrimmedWithFallbacksAndRedrawsTheWidgets() {
        View taxi = Host.place(TaxiHomeWidgetProvider.class, R.layout.widget_taxi_home);
        // The name and address are trimmed before saving; saving also marks onboarding done and
        // redraws the taxi widget.
        bridge.saveHomeAddress("  Sunset Villa ", " 12 Trần Hưng Đạo ", 10.3, 104.0);
        assertEquals("12 Trần Hưng Đạo", prefs.getString("home_address", ""));
        assertTrue(prefs.getBoolean("onboarding_done_v110", false));
        assertEquals("Cho tôi về Sunset Villa, làm ơn.", Host.text(taxi, R.id.taxi_title));
        // A blank name and coordinates outside the box fall back to the defaults.
        bridge.saveHomeAddress(" ", null, 50.0, Double.NaN);
        AppPrefs store = new AppPrefs(activity);
        assertEquals("Tai Tri Guest House", store.getHomeName());
        // Latitude 50 and a NaN longitude both fall outside the accepted box, so the getters
        // return the defaults.
        assertEquals(10.194438, store.getHomeLat(), 0);
        assertEquals(103.96619, store.getHomeLng(), 0);
        bridge.setOnboardingDone(false);
        assertFalse(prefs.getBoolean("onboarding_done_v110", true));
    }

    @Test
    public void tripSettingsAreNormalizedAndTheTripPlanWidgetRedrawn() {
        View plan = Host.place(TripPlanWidgetProvider.class, R.layout.widget_trip_plan);
        // Zero days rise to the minimum of 1, a blank style becomes "balanced", "EN " becomes
        // "en", and the city name is matched to the Ho Chi Minh entry shown on the widget.
        bridge.saveTripConfig(0, " ", "Ho Chi Minh", "EN ");
        assertEquals(1, prefs.getInt("trip_days", 7));
        assertEquals("balanced", prefs.getString("trip_style", ""));
        assertEquals("en", prefs.getString("app_lang", ""));
        assertEquals("ПЛАН ДНЯ · ХОШИМИН", Host.text(plan, R.id.plan_title_top));
        // 99 days are capped at 30, a null city falls back to "phuquoc" and an unknown language
        // falls back to "ru".
        bridge.saveTripConfig(99, "relax", null, "de");
        assertEquals(30, prefs.getInt("trip_days", 7));
        assertEquals("phuquoc", prefs.getString("selected_city", ""));
        assertEquals("ru", prefs.getString("app_lang", ""));
        // Two checked ids give a done count of 2 on the trip plan widget.
        bridge.saveCheckedSpots("[\"khem-beach\",\"su-muon\"]");
        assertEquals("2 пройдено", Host.text(plan, R.id.plan_done));
        bridge.savePlanSlots("{\"morning\":\"Кофе у моря\"}");
        assertEquals("Кофе у моря", Host.text(plan, R.id.plan_morning_text));
    }

    @Test
    public void chainConfigKeepsUnsentFieldsIgnoresBadJsonAndPayoutModeSwitchesTheWidget() throws Exception {
        View currency = Host.place(CurrencyWidgetProvider.class, R.layout.widget_currency);
        pageLoaded();
        // Only manualTCryptoRub is sent, so batchRub keeps its default of 50000; with the page
        // loaded, the new chain is pushed to it.
        bridge.saveChainConfig("{\"manualTCryptoRub\":95}");
        AppPrefs store = new AppPrefs(activity);
        assertEquals(95.0, store.getChainConfig().manualTCryptoRub, 0);
        assertEquals(50000.0, store.getChainConfig().batchRub, 0);
        assertEquals("Т-Крипто → Bybit (ручной расчёт)", store.getRates().label);
        assertTrue(lastScript().contains("\"effectiveTCryptoRub\":95"));
        bridge.saveChainConfig("{\"batchRub\":");
        assertEquals(50000.0, store.getChainConfig().batchRub, 0);
        bridge.setPayoutMode("p2p");
        // 314 is the default 26800 / 85.35 ≈ 314.0 that AppPrefs.getRates yields; between modes
        // only the bracketed label changes.
        assertEquals("1 ₽ = 314 ₫ (P2P)", Host.text(currency, R.id.cur_t1));
        bridge.setPayoutMode("pay");
        assertEquals("1 ₽ = 314 ₫ (Bybit Pay)", Host.text(currency, R.id.cur_t1));
        assertEquals(95.0, store.getChainConfig().manualTCryptoRub, 0);
    }

    @Test
    public void proStateIsNormalizedAndOnlyTheCurrencyWidgetPinsWithoutPro() {
        bridge.setProPreviewPlan("weekly");
        assertEquals("trip", prefs.getString("pro_preview_plan", ""));
        // The promo code is trimmed and upper-cased, and the discount is capped at 100.
        bridge.saveProState("year", " summer ", 250, false);
        assertEquals("SUMMER", prefs.getString("pro_promo_code", ""));
        assertEquals(100, prefs.getInt("pro_discount_pct", 0));
        pageLoaded();
        shadowOf(AppWidgetManager.getInstance(activity)).setRequestPinAppWidgetSupported(false);
        // Without Pro, a widget other than currency opens the paywall instead of pinning, with the
        // apostrophe, bracket and semicolon stripped from the id before it goes into the script.
        bridge.pinWidget("x');y");
        assertEquals("window.showProWidgetPaywall && window.showProWidgetPaywall('xy')", lastScript());
        assertEquals(0, ShadowToast.shownToastCount());
        // The currency widget is allowed without Pro; with pinning reported unsupported, it shows
        // one toast.
        bridge.pinWidget("currency");
        assertEquals(1, ShadowToast.shownToastCount());
        shadowOf(AppWidgetManager.getInstance(activity)).setRequestPinAppWidgetSupported(true);
        // With Pro unlocked and pinning supported, the phrase widget pins without a toast, and a
        // sync is pushed to the page.
        bridge.saveProState("year", "", 0, true);
        bridge.pinWidget("phrase");
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(lastScript().contains("onNativeSync"));
    }

    @Test
    public void darkThemeIsStoredAndAppliedWhileTheSystemBarThemeIsOnlyApplied() {
        bridge.setDarkTheme(true);
        assertTrue(prefs.getBoolean("ui_dark_theme", false));
        assertEquals(0xFF0B1120, activity.getWindow().getNavigationBarColor());
        // setSystemBarTheme changes only the bars: the stored dark theme stays true while the
        // light status colour and the light navigation appearance are applied.
        bridge.setSystemBarTheme(false);
        assertTrue(prefs.getBoolean("ui_dark_theme", false));
        assertEquals(0xFFF6F8FB, activity.getWindow().getStatusBarColor());
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, activity.getWindow().getInsetsController()
                .getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    @Test
    public void speechWaitsForTheEngineAndFallsBackToUsEnglish() {
        TextToSpeech tts = activity.tts;
        TextToSpeech.OnInitListener listener = shadowOf(tts).getOnInitListener();
        // An init failure is reported as "error:" plus its status, and speak refuses until init
        // succeeds.
        listener.onInit(-1);
        assertEquals("error:-1", bridge.getTtsStatus());
        assertFalse(bridge.speak("Xin chào", "vi-VN", 1f));
        listener.onInit(TextToSpeech.SUCCESS);
        assertEquals("ready", bridge.getTtsStatus());
        assertFalse(bridge.speak("  ", "vi-VN", 1f));
        // vi-VN is not yet available in the shadow engine, so speech falls back to Locale.US.
        assertTrue(bridge.speak("Xin chào", "vi-VN", 3f));
        assertEquals("Xin chào", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("vi-VN"));
        // Once vi-VN is available, a null language tag also ends up speaking vi-VN.
        assertTrue(bridge.speak("Cảm ơn", null, 0.1f));
        assertEquals(Locale.forLanguageTag("vi-VN"), shadowOf(tts).getCurrentLanguage());
        bridge.stopSpeak();
        assertTrue(shadowOf(tts).isStopped());
    }
}
