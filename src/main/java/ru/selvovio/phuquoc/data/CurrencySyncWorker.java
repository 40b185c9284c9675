/*
 * Fetches exchange rates from three HTTP sources in the background, merges them with the
 * previously stored chain configuration and saves the result to AppPrefs. doWork runs on
 * WorkManager's worker thread and calls syncRates. On success it redraws the currency widget; when
 * no source answers it asks WorkManager to retry. syncRates tries each source on its own, so a
 * failing source only leaves its own rate at the stored value. All network access goes through
 * sendHttpRequest, which a system property can point at another host.
 */
package ru.selvovio.phuquoc.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.prefs.AppPrefs;

import org.json.JSONObject;

import app.atlas.ChainConfig;
import app.atlas.MapPoint;

import ru.selvovio.phuquoc.widgets.CurrencyWidgetProvider;

import app.calc.ChainCalculator;

public class CurrencySyncWorker extends Worker {

    public CurrencySyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    @NonNull
    public final Result doWork() {
        Context context = getApplicationContext();
        // syncRates returns null only when all three fetches failed; any single success counts as
        // a completed sync.
        MapPoint res = syncRates(context);
        if (res != null) {
            // Trigger widget updates
            CurrencyWidgetProvider.refreshWidgets(context);
            return Result.success();
        } else {
            // Retry lets WorkManager reschedule the work with its backoff, while the widgets keep
            // showing the previously stored rates.
            return Result.retry();
        }
    }

    /**
     * Headless background sync that fetches the current rates and writes them to AppPrefs without updating UI elements.
     */
    public static MapPoint syncRates(Context context) {
        // Each rate starts from the last saved configuration, so a source that throws, returns a
        // non-200 status or fails validation leaves its variable unchanged.
        AppPrefs prefs = new AppPrefs(context);
        ChainConfig fallback = prefs.getChainConfig();

        double cbr = fallback.cbrUsdRub;
        double open = fallback.bybitPayVndPerUsdt;
        double bybit = fallback.bybitP2pVndPerUsdt;
        // Counts the sources that succeeded; it decides between saving and returning null, and it
        // picks the source label.
        int fetched = 0;

        try {
            String cbrBody = sendHttpRequest("GET", "https://www.cbr-xml-daily.ru/daily_json.js", null);
            if (cbrBody != null) {
                JSONObject usd = new JSONObject(cbrBody).getJSONObject("Valute").getJSONObject("USD");
                double value = usd.getDouble("Value");
                // The feed quotes a price per Nominal units, so dividing gives RUB for one USD,
                // e.g. Value 905.0 with Nominal 10 gives 90.5; a zero or negative nominal is
                // treated as 1.
                int nominal = usd.optInt("Nominal", 1);
                double rub = value / (nominal <= 0 ? 1 : nominal);
                // Values outside 10..1000 throw here and the empty catch swallows the exception,
                // so cbr keeps the stored value and fetched is not incremented.
                if (rub < 10.0 || rub > 1000.0) {
                    throw new IllegalArgumentException("Некорректный курс ЦБ USD");
                }
                cbr = rub;
                fetched++;
            }
        } catch (Exception ignored) { }

        try {
            String openBody = sendHttpRequest("GET", "https://open.er-api.com/v6/latest/USD", null);
            if (openBody != null) {
                MapPoint o = ChainCalculator.parseOpenRates(openBody, System.currentTimeMillis());
                open = o.lng;
                // This applies only when the first source failed: RUB per USD is derived as o.lng
                // / o.lat, e.g. 26000 / 290 ≈ 89.7. The lat > 10 guard keeps zero or tiny divisors
                // out.
                if (fetched == 0 && o.lat > 10) {
                    cbr = o.lng / o.lat; // fallback RUB per USD
                }
                fetched++;
            }
        } catch (Exception ignored) { }

        try {
            String bybitBody = sendHttpRequest("POST", "https://api2.bybit.com/fiat/otc/item/online",
                    "{\"userId\":\"\",\"tokenId\":\"USDT\",\"currencyId\":\"VND\",\"payment\":[],\"side\":\"0\",\"size\":\"5\",\"page\":\"1\",\"amount\":\"5000000\",\"vaMaker\":false,\"bulkMaker\":false,\"canTrade\":false,\"verificationFilter\":0,\"sortType\":\"TRADE_PRICE\",\"paymentPeriod\":[],\"itemRegion\":1}");
            if (bybitBody != null) {
                // A parse exception skips the increment and leaves bybit at its stored value.
                bybit = ChainCalculator.parseBybitVnd(bybitBody);
                fetched++;
            }
        } catch (Exception ignored) { }

        if (fetched == 0) {
            return null;
        } else {
            // Only cbr, open and bybit can change; every other field is copied from the stored
            // configuration.
            ChainConfig out = new ChainConfig(fallback.batchRub, cbr, fallback.tCryptoMarkupPct, fallback.manualTCryptoRub,
                    fallback.withdrawFeeUsdt, open, fallback.bybitPayCashbackPct, bybit, fallback.payoutMode);
            // The label depends only on how many sources succeeded, not on which ones; one success
            // is saved with the partial label.
            boolean full = fetched >= 2;
            String source = full ? "ЦБ + Bybit" : "частично обновлено";
            prefs.saveChain(out, source, System.currentTimeMillis());
            // Returns the rates read back after saving, so the caller sees exactly what was
            // stored.
            return prefs.getRates();
        }
    }

    /**
     * Returns the body only for status 200; any other status returns null. Connection and I/O
     * errors propagate as IOException, which syncRates catches per source.
     */
    public static String sendHttpRequest(String method, String url, String jsonPayload) throws IOException {
        HttpURLConnection conn = null;
        try {
            // The system property phuquoc.rates.base (e.g. http://127.0.0.1:8080) replaces each
            // source's scheme and host; without it the sources' own URLs are used.
            String base = System.getProperty("phuquoc.rates.base");
            URL urlObj = new URL(base == null ? url : base + new URL(url).getFile());
            conn = (HttpURLConnection) urlObj.openConnection();
            // Separate 8-second connect and read limits bound how long one stalled source can hold
            // the worker.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod(method);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 14) PhuQuocAtlas/1.0");

            // A non-null payload switches the request to sending a JSON body; GET callers pass
            // null.
            if (jsonPayload != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                byte[] bytes = jsonPayload.getBytes(StandardCharsets.UTF_8);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(bytes);
                }
            }

            if (conn.getResponseCode() == 200) {
                StringBuilder sb = new StringBuilder();
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    // readLine strips the line breaks, so the returned body is the lines joined
                    // without separators.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                }
                return sb.toString();
            }
        } finally {
            if (conn != null) {
                // Runs on every exit path, including after an exception or a non-200 response.
                conn.disconnect();
            }
        }
        return null;
    }
}
