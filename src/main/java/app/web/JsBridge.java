/*
 * Bridges a WebView page to native app state through @JavascriptInterface methods, which run on a
 * WebView binder thread rather than the UI thread. getBootstrapJson() assembles a single JSON
 * snapshot of rates, the computed exchange chain, home, trip, pro and theme data, all read through
 * activity.settingsStore. The save and set methods apply the same clamps and defaults the snapshot
 * uses, persist with SharedPreferences apply(), and then post a numbered BoolTask, RefreshTask or
 * ActionTask to the UI thread. Text-to-speech calls use activity.tts and only proceed once
 * activity.ready is true.
 */
package app.web;

import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.webkit.JavascriptInterface;

import java.util.Locale;

import org.json.JSONObject;

import app.atlas.ChainConfig;
import app.atlas.ChainResult;
import app.atlas.MapPoint;
import app.calc.ChainCalculator;
import app.common.PayoutModes;
import app.prefs.AppPrefs;
import ru.selvovio.phuquoc.MainActivity;

public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Same payload as getBootstrapJson(); both names are callable from the page.
     */
    @JavascriptInterface public String getRatesJson() {
        return getBootstrapJson();
    }

    /**
     * Calls ChainCalculator.compute on the stored config, so the derived chain values are
     * recomputed on every call rather than read from storage. The two rates travel in the lat and
     * lng fields of the rates object. Any exception while building the JSON makes the method
     * return "{}", so the page should expect every key to be absent.
     */
    @JavascriptInterface public String getBootstrapJson() {
        MapPoint r = activity.settingsStore.getRates();
        ChainConfig cfg = activity.settingsStore.getChainConfig();
        ChainResult cr = ChainCalculator.compute(cfg);
        try {
            JSONObject o = new JSONObject();
            o.put("vndPerRub", r.lat);
            o.put("vndPerUsd", r.lng);
            o.put("source", r.label);
            o.put("updatedAtMs", r.timestamp);
            JSONObject chain = new JSONObject();
            chain.put("batchRub", cfg.batchRub);
            chain.put("cbrUsdRub", cfg.cbrUsdRub);
            chain.put("tCryptoMarkupPct", cfg.tCryptoMarkupPct);
            chain.put("manualTCryptoRub", cfg.manualTCryptoRub);
            chain.put("withdrawFeeUsdt", cfg.withdrawFeeUsdt);
            chain.put("bybitPayVndPerUsdt", cfg.bybitPayVndPerUsdt);
            chain.put("bybitPayCashbackPct", cfg.bybitPayCashbackPct);
            chain.put("bybitP2pVndPerUsdt", cfg.bybitP2pVndPerUsdt);
            chain.put("payoutMode", PayoutModes.toName(cfg.payoutMode));
            chain.put("effectiveTCryptoRub", cr.effectiveTCryptoRub);
            chain.put("effectivePayVnd", cr.effectivePayVnd);
            chain.put("usdtReceived", cr.usdtReceived);
            chain.put("payVndPerRub", cr.payVndPerRub);
            chain.put("p2pVndPerRub", cr.p2pVndPerRub);
            o.put("chain", chain);
            JSONObject home = new JSONObject();
            home.put("name", activity.settingsStore.getHomeName());
            home.put("address", activity.settingsStore.getHomeAddress());
            home.put("lat", activity.settingsStore.getHomeLat());
            home.put("lng", activity.settingsStore.getHomeLng());
            home.put("onboardingDone", activity.settingsStore.prefs.getBoolean("onboarding_done_v110", false));
            o.put("home", home);
            JSONObject trip = new JSONObject();
            // Stored days are clamped to the range 1 to 30: a stored 45 is sent as 30 and a stored
            // 0 as 1.
            trip.put("days", Math.max(1, Math.min(30, activity.settingsStore.prefs.getInt("trip_days", 7))));
            String ts = activity.settingsStore.prefs.getString("trip_style", "balanced");
            trip.put("style", ts == null || ts.trim().isEmpty() ? "balanced" : ts.trim());
            trip.put("city", activity.settingsStore.getCity());
            trip.put("lang", AppPrefs.normalizeLang(activity.settingsStore.prefs.getString("app_lang", "ru")));
            String checked = activity.settingsStore.prefs.getString("checked_spots", "");
            trip.put("checkedSpots", checked != null ? checked : "");
            o.put("trip", trip);
            String previewPlan = activity.settingsStore.prefs.getString("pro_preview_plan", "trip");
            // Only "month" and "year" pass through; any other stored value, including null, is
            // reported as "trip".
            o.put("proPreviewPlan", "month".equals(previewPlan) || "year".equals(previewPlan) ? previewPlan : "trip");
            JSONObject pro = new JSONObject();
            String previewPlan2 = activity.settingsStore.prefs.getString("pro_preview_plan", "trip");
            pro.put("plan", "month".equals(previewPlan2) || "year".equals(previewPlan2) ? previewPlan2 : "trip");
            String promo = activity.settingsStore.prefs.getString("pro_promo_code", "");
            pro.put("promoCode", promo != null ? promo : "");
            // A stored discount of 150 is reported as 100, and -10 as 0.
            pro.put("discountPct", Math.max(0, Math.min(100, activity.settingsStore.prefs.getInt("pro_discount_pct", 0))));
            pro.put("unlocked", ((SharedPreferences) activity.settingsStore.prefs).getBoolean("pro_unlocked", false));
            o.put("pro", pro);
            String planSlots = activity.settingsStore.prefs.getString("plan_slots_json", "");
            o.put("planSlotsJson", planSlots != null ? planSlots : "");
            o.put("ttsReady", activity.ready);
            o.put("darkTheme", activity.settingsStore.prefs.getBoolean("ui_dark_theme", false));
            return o.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * Returns "ready" once TTS is initialised; otherwise it returns whatever status text the
     * activity currently holds.
     */
    @JavascriptInterface public String getTtsStatus() {
        return activity.ready ? "ready" : activity.status;
    }

    /**
     * Persists the choice so the next snapshot reports it, then posts BoolTask with code 1.
     * setSystemBarTheme, by contrast, posts code 0 and persists nothing.
     */
    @JavascriptInterface public void setDarkTheme(boolean dark) {
        activity.settingsStore.prefs.edit().putBoolean("ui_dark_theme", dark).apply();
        activity.runOnUiThread(new BoolTask(this, dark, 1));
    }

    @JavascriptInterface public void setSystemBarTheme(boolean dark) {
        activity.runOnUiThread(new BoolTask(this, dark, 0));
    }

    @JavascriptInterface public void setProPreviewPlan(String plan) {
        AppPrefs store = activity.settingsStore;
        String normalized = "month".equals(plan) || "year".equals(plan) ? plan : "trip";
        store.prefs.edit().putString("pro_preview_plan", normalized).apply();
    }

    /**
     * All four keys are written in one editor, so they are applied together. The promo code is
     * trimmed and upper-cased with Locale.US so device locale rules do not alter the letters; for
     * example " spring10 " becomes "SPRING10". A discount of 120 is stored as 100.
     */
    @JavascriptInterface public void saveProState(String plan, String promoCode, int discountPct, boolean unlocked) {
        AppPrefs store = activity.settingsStore;
        String normalizedPlan = "month".equals(plan) || "year".equals(plan) ? plan : "trip";
        String normalizedPromo = promoCode == null ? "" : promoCode.trim().toUpperCase(Locale.US);
        int clampedDiscount = Math.max(0, Math.min(100, discountPct));
        store.prefs.edit().putString("pro_preview_plan", normalizedPlan)
                .putString("pro_promo_code", normalizedPromo)
                .putInt("pro_discount_pct", clampedDiscount)
                .putBoolean("pro_unlocked", unlocked).apply();
        activity.runOnUiThread(new RefreshTask(this, 2));
    }

    /**
     * Rebuilds the config from the stored one, replacing only payoutMode. It passes the current
     * rates label as the source and the current time as the timestamp.
     */
    @JavascriptInterface public void setPayoutMode(String mode) {
        AppPrefs store = activity.settingsStore;
        int payoutMode = PayoutModes.fromName(mode);
        ChainConfig prev = store.getChainConfig();
        store.saveChain(new ChainConfig(prev.batchRub, prev.cbrUsdRub, prev.tCryptoMarkupPct, prev.manualTCryptoRub,
                prev.withdrawFeeUsdt, prev.bybitPayVndPerUsdt, prev.bybitPayCashbackPct, prev.bybitP2pVndPerUsdt,
                payoutMode), store.getRates().label, System.currentTimeMillis());
        activity.runOnUiThread(new RefreshTask(this, 0));
    }

    /**
     * Blank or null names and addresses fall back to fixed defaults. Coordinates are stored as raw
     * long bits, since SharedPreferences has no double putter. For example, lat 10.2 is kept,
     * while lat 50 or NaN becomes the default.
     */
    @JavascriptInterface public void saveHomeAddress(String name, String address, double lat, double lng) {
        AppPrefs store = activity.settingsStore;
        String homeName = name != null && !name.trim().isEmpty() ? name.trim() : "Tai Tri Guest House";
        String homeAddress = address != null && !address.trim().isEmpty() ? address.trim()
                : "118/3 Trần Hưng Đạo, Khu Phố 7";
        // Coordinates outside the accepted box fall back to the default home point
        double homeLat = Double.isNaN(lat) || lat < 8.0 || lat > 23.6 ? 10.194438 : lat;
        double homeLng = Double.isNaN(lng) || lng < 102.0 || lng > 110.0 ? 103.96619 : lng;
        store.prefs.edit().putString("home_name", homeName).putString("home_address", homeAddress)
                .putLong("home_lat", Double.doubleToRawLongBits(homeLat))
                .putLong("home_lng", Double.doubleToRawLongBits(homeLng)).apply();
        // Saving a home always marks onboarding as done, in a separate edit after the home values.
        activity.settingsStore.prefs.edit().putBoolean("onboarding_done_v110", true).apply();
        activity.runOnUiThread(new RefreshTask(this, 1));
    }

    @JavascriptInterface public void setOnboardingDone(boolean done) {
        activity.settingsStore.prefs.edit().putBoolean("onboarding_done_v110", done).apply();
    }

    /**
     * A null city becomes "phuquoc" and a null language becomes "ru" before the AppPrefs
     * normalisers run. Days are clamped to 1 to 30, the same range getBootstrapJson applies.
     */
    @JavascriptInterface public void saveTripConfig(int days, String style, String city, String lang) {
        AppPrefs store = activity.settingsStore;
        int clampedDays = Math.max(1, Math.min(30, days));
        String tripStyle = style != null && !style.trim().isEmpty() ? style.trim() : "balanced";
        String tripCity = AppPrefs.normalizeCity(city != null ? city.trim() : "phuquoc");
        String appLang = AppPrefs.normalizeLang(lang != null ? lang.trim() : "ru");
        store.prefs.edit().putInt("trip_days", clampedDays).putString("trip_style", tripStyle)
                .putString("selected_city", tripCity).putString("app_lang", appLang).apply();
        activity.runOnUiThread(new RefreshTask(this, 7));
    }

    /**
     * The string is stored verbatim and is not parsed here; null is stored as "". getBootstrapJson
     * hands it back unchanged as checkedSpots.
     */
    @JavascriptInterface public void saveCheckedSpots(String spotsJson) {
        activity.settingsStore.prefs.edit().putString("checked_spots", spotsJson == null ? "" : spotsJson).apply();
        activity.runOnUiThread(new RefreshTask(this, 4));
    }

    /**
     * Stored verbatim like the checked spots, and returned as planSlotsJson.
     */
    @JavascriptInterface public void savePlanSlots(String slotsJson) {
        activity.settingsStore.prefs.edit().putString("plan_slots_json", slotsJson == null ? "" : slotsJson).apply();
        activity.runOnUiThread(new RefreshTask(this, 6));
    }

    @JavascriptInterface public void openNativeTab(String tab) {
        activity.runOnUiThread(new ActionTask(this, tab, 2));
    }

    /**
     * Each key missing from the JSON keeps its stored value, so {"batchRub":50000} changes only
     * the batch. Malformed JSON throws before saveChain, so nothing is stored and no refresh is
     * posted; every other exception is swallowed as well. The source label is always the fixed
     * manual-calculation string.
     */
    @JavascriptInterface public void saveChainConfig(String json) {
        try {
            JSONObject o = new JSONObject(json);
            ChainConfig prev = activity.settingsStore.getChainConfig();
            ChainConfig next = new ChainConfig(
                o.optDouble("batchRub", prev.batchRub),
                o.optDouble("cbrUsdRub", prev.cbrUsdRub),
                o.optDouble("tCryptoMarkupPct", prev.tCryptoMarkupPct),
                o.optDouble("manualTCryptoRub", prev.manualTCryptoRub),
                o.optDouble("withdrawFeeUsdt", prev.withdrawFeeUsdt),
                o.optDouble("bybitPayVndPerUsdt", prev.bybitPayVndPerUsdt),
                o.optDouble("bybitPayCashbackPct", prev.bybitPayCashbackPct),
                o.optDouble("bybitP2pVndPerUsdt", prev.bybitP2pVndPerUsdt),
                PayoutModes.fromName(o.optString("payoutMode", PayoutModes.toName(prev.payoutMode)))
            );
            activity.settingsStore.saveChain(next, "Т-Крипто → Bybit (ручной расчёт)", System.currentTimeMillis());
            activity.runOnUiThread(new RefreshTask(this, 3));
        } catch (Exception ignored) {}
    }

    @JavascriptInterface public void pinWidget(String title) {
        activity.runOnUiThread(new ActionTask(this, title, 0));
    }

    @JavascriptInterface public void openExternal(String url) {
        activity.runOnUiThread(new ActionTask(this, url, 1));
    }

    @JavascriptInterface public void haptic() {
        activity.runOnUiThread(new RefreshTask(this, 5));
    }

    /**
     * Returns false without speaking for blank text or when TTS is absent or not ready. A blank
     * language defaults to vi-VN, and if its data is missing or it is unsupported, speech falls
     * back to Locale.US. The rate is clamped to 0.55 to 1.5, so 2.0 becomes 1.5. QUEUE_FLUSH drops
     * any utterance still queued, and the id is made unique with the current time.
     */
    @JavascriptInterface public boolean speak(String text, String lang, float rate) {
        if (text == null || text.trim().isEmpty() || activity.tts == null || !activity.ready) return false;
        try {
            Locale loc = Locale.forLanguageTag(lang == null || lang.trim().isEmpty() ? "vi-VN" : lang.trim());
            int res = activity.tts.setLanguage(loc);
            if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) activity.tts.setLanguage(Locale.US);
            activity.tts.setSpeechRate(Math.max(0.55f, Math.min(1.5f, rate)));
            return activity.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "vg_" + System.currentTimeMillis()) == TextToSpeech.SUCCESS;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @JavascriptInterface public void stopSpeak() {
        // Reads the field once into a local so the null check and stop() apply to the same
        // instance.
        TextToSpeech tts = activity.tts;
        if (tts != null) {
            try { tts.stop(); } catch (Throwable ignored) {}
        }
    }

    /**
     * Unlike the other bridge calls, RefreshTask code 8 runs on a new background thread rather
     * than the UI thread.
     */
    @JavascriptInterface public void refreshRatesAsync() {
        new Thread(new RefreshTask(this, 8)).start();
    }
}
