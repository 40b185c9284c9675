package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import app.atlas.ChainConfig;
import app.atlas.MapPoint;
import app.common.PayoutModes;

/**
 * The app's settings store: the "phuquoc_prefs" file, which the widgets also read directly.
 * Doubles are kept as raw long bits, as saveHomeAddress writes the home coordinates.
 */
public final class AppPrefs {

    public final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("phuquoc_prefs", Context.MODE_PRIVATE);
    }

    /** Lowercase letters and digits only, the form of CityGuide's keys: "Phu Quoc" -> "phuquoc". */
    public static String normalizeCity(String id) {
        return id == null ? "" : id.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
    }

    /** "en" stays; anything else is the default "ru". */
    public static String normalizeLang(String lang) {
        return lang != null && "en".equalsIgnoreCase(lang.trim()) ? "en" : "ru";
    }

    private double getDouble(String key, double def) {
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToRawLongBits(def)));
    }

    /** lat = VND per RUB, lng = VND per USD, as the last saved chain gives them. */
    public MapPoint getRates() {
        ChainConfig c = getChainConfig();
        return new MapPoint(c.bybitPayVndPerUsdt / c.cbrUsdRub, c.bybitPayVndPerUsdt,
                prefs.getString("rates_source", "по умолчанию"), prefs.getLong("rates_updated_ms", 0L));
    }

    public ChainConfig getChainConfig() {
        return new ChainConfig(getDouble("chain_batch_rub", 50000.0), getDouble("chain_cbr_usd_rub", 85.35),
                getDouble("chain_tcrypto_markup_pct", 3.5), getDouble("chain_manual_tcrypto_rub", 0.0),
                getDouble("chain_withdraw_fee_usdt", 1.0), getDouble("chain_pay_vnd_per_usdt", 26800.0),
                getDouble("chain_pay_cashback_pct", 0.0), getDouble("chain_p2p_vnd_per_usdt", 26500.0),
                PayoutModes.fromName(prefs.getString("chain_payout_mode", "pay")));
    }

    public void saveChain(ChainConfig c, String source, long ms) {
        prefs.edit().putLong("chain_batch_rub", Double.doubleToRawLongBits(c.batchRub))
                .putLong("chain_cbr_usd_rub", Double.doubleToRawLongBits(c.cbrUsdRub))
                .putLong("chain_tcrypto_markup_pct", Double.doubleToRawLongBits(c.tCryptoMarkupPct))
                .putLong("chain_manual_tcrypto_rub", Double.doubleToRawLongBits(c.manualTCryptoRub))
                .putLong("chain_withdraw_fee_usdt", Double.doubleToRawLongBits(c.withdrawFeeUsdt))
                .putLong("chain_pay_vnd_per_usdt", Double.doubleToRawLongBits(c.bybitPayVndPerUsdt))
                .putLong("chain_pay_cashback_pct", Double.doubleToRawLongBits(c.bybitPayCashbackPct))
                .putLong("chain_p2p_vnd_per_usdt", Double.doubleToRawLongBits(c.bybitP2pVndPerUsdt))
                .putString("chain_payout_mode", PayoutModes.toName(c.payoutMode))
                .putString("rates_source", source).putLong("rates_updated_ms", ms).apply();
    }

    public String getHomeName() {
        return prefs.getString("home_name", "Tai Tri Guest House");
    }

    public String getHomeAddress() {
        return prefs.getString("home_address", "118/3 Trần Hưng Đạo, Khu Phố 7");
    }

    public double getHomeLat() {
        return getDouble("home_lat", 10.194438);
    }

    public double getHomeLng() {
        return getDouble("home_lng", 103.96619);
    }

    /** The stored city id, or "phuquoc" when it is missing or blank. */
    public String getCity() {
        String city = prefs.getString("selected_city", "phuquoc");
        return city == null || city.trim().isEmpty() ? "phuquoc" : city.trim();
    }

    /** The code that PayoutModes.toCode wrote back to its mode: 1 VND, 2 RUB, 3 USD. */
    public int getCurrencyMode() {
        String code = prefs.getString("widget_currency", "VND");
        return "RUB".equals(code) ? 2 : "USD".equals(code) ? 3 : 1;
    }

    public double getAmount() {
        return getDouble("widget_amount", 100000.0);
    }

    public void setAmount(double amount) {
        prefs.edit().putLong("widget_amount", Double.doubleToRawLongBits(amount)).apply();
    }
}
