package app.calc;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.atlas.ChainConfig;
import app.atlas.ChainResult;
import app.atlas.MapPoint;

/**
 * The RUB -> USDT -> VND chain and the parsing and formatting of its rates.
 */
public final class ChainCalculator {

    private ChainCalculator() {
    }

    /**
     * RUB are bought into USDT at the T-Crypto rate (the manual rate when set, else the CBR rate
     * plus the markup), the withdraw fee is taken in USDT, and the rest is paid out in VND by
     * Bybit Pay (with its cashback) or sold on P2P. The per-RUB results are 0 for an empty batch.
     */
    public static ChainResult compute(ChainConfig c) {
        double tCrypto = c.manualTCryptoRub > 0 ? c.manualTCryptoRub : c.cbrUsdRub * (1 + c.tCryptoMarkupPct / 100.0);
        double usdt = tCrypto > 0 ? Math.max(0.0, c.batchRub / tCrypto - c.withdrawFeeUsdt) : 0.0;
        double payVnd = c.bybitPayVndPerUsdt * (1 + c.bybitPayCashbackPct / 100.0);
        double payPerRub = c.batchRub > 0 ? usdt * payVnd / c.batchRub : 0.0;
        double p2pPerRub = c.batchRub > 0 ? usdt * c.bybitP2pVndPerUsdt / c.batchRub : 0.0;
        return new ChainResult(tCrypto, payVnd, usdt, payPerRub, p2pPerRub);
    }

    /** Open exchange-rate JSON with base USD -> (VND per RUB, VND per USD). */
    public static MapPoint parseOpenRates(String json, long ms) throws Exception {
        JSONObject rates = new JSONObject(json).getJSONObject("rates");
        double vnd = rates.getDouble("VND");
        double rub = rates.getDouble("RUB");
        if (vnd <= 0 || rub <= 0) {
            throw new IllegalArgumentException("Некорректный курс open.er-api");
        }
        return new MapPoint(vnd / rub, vnd, "open.er-api", ms);
    }

    /** VND per USDT: the first positive price in the P2P ads list; throws when there is none. */
    public static double parseBybitVnd(String json) throws Exception {
        JSONArray items = new JSONObject(json).getJSONObject("result").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            double price = items.getJSONObject(i).optDouble("price", 0.0);
            if (price > 0) {
                return price;
            }
        }
        throw new IllegalArgumentException("Нет цен Bybit P2P");
    }

    /** Rounded, grouped by spaces, with the sign: 1 VND "₫", 2 RUB "₽". */
    public static String formatAmount(double value, int currencyMode) {
        return String.format(Locale.US, "%,.0f", value).replace(',', ' ') + (currencyMode == 2 ? " ₽" : " ₫");
    }

    public static String formatUsd(double value) {
        return String.format(Locale.US, "%,.2f", value).replace(',', ' ');
    }
}
