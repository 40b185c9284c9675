/*
 * Checks the rate sync against a local HTTP server that answers as the three rate sources; the
 * server's address reaches the code through the phuquoc.rates.base system property. Each test
 * starts a server with chosen answers, runs syncRates or the worker's doWork, and reads back what
 * AppPrefs stored. That covers the rates point, whose lat holds VND per ruble and lng VND per USD,
 * and the ChainConfig fields. The server is stopped after each test, and also by hand when a test
 * needs a second server.
 */
package ru.selvovio.phuquoc.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.atlas.ChainConfig;
import app.atlas.MapPoint;
import app.prefs.AppPrefs;
import rates.RateServer;
import ru.selvovio.phuquoc.Host;
import ru.selvovio.phuquoc.MainActivity;
import ru.selvovio.phuquoc.R;
import ru.selvovio.phuquoc.widgets.CurrencyWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class CurrencySyncWorkerTest {

    /**
     * Set by sources and null until a test starts one, which stopSources checks before stopping.
     */
    private RateServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPrefs prefs = new AppPrefs(context);

    /** Starts the stand-in of the three sources; a null rate or no P2P price makes that source fail. */
    private void sources(Double cbr, Double openVnd, Double openRub, double... p2p) throws Exception {
        server = new RateServer(0, cbr, openVnd, openRub, p2p);
        // The base URL can only be set after the server starts, since the port is known only then.
        System.setProperty("phuquoc.rates.base", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopSources() {
        if (server != null) server.stop();
    }

    @Test
    public void allThreeSourcesSaveTheirRatesAndTheWorkSucceeds() throws Exception {
        // The first P2P ad has no usable price and is passed over.
        sources(90.0, 27000.0, 90.0, 0, 26900);
        // doWork reports success when the sync saved rates.
        assertEquals(ListenableWorker.Result.success(), new CurrencySyncWorker(context, new WorkerParameters()).doWork());
        MapPoint rates = prefs.getRates();
        assertEquals("ЦБ + Bybit", rates.label);
        // VND per ruble is derived as 27000 VND per USD / 90 RUB per USD = 300; it is compared
        // with a tolerance because it comes from a division.
        assertEquals(300.0, rates.lat, 1e-9);
        assertEquals(27000.0, rates.lng, 0);
        assertTrue(rates.timestamp > 0);
        assertEquals(90.0, prefs.getChainConfig().cbrUsdRub, 0);
        // The usable P2P price, 26900, fills the chain config.
        assertEquals(26900.0, prefs.getChainConfig().bybitP2pVndPerUsdt, 0);
    }

    @Test
    public void aFailingSourceKeepsItsStoredRate() throws Exception {
        // The stored config holds a P2P price of 25500, which must survive the P2P source failing.
        prefs.saveChain(new ChainConfig(1000, 80, 0, 0, 0, 25000, 0, 25500, 1), "старый", 1L);
        // Only the exchange-rate API answers: RUB per USD is derived from it, P2P keeps its rate.
        sources(null, 27600.0, 92.0);
        // When only some sources answer, the result's label marks a partial update.
        assertEquals("частично обновлено", CurrencySyncWorker.syncRates(context).label);
        // 92 comes from the exchange-rate API's RUB per USD, since CBR gave nothing.
        assertEquals(92.0, prefs.getChainConfig().cbrUsdRub, 1e-9);
        assertEquals(25500.0, prefs.getChainConfig().bybitP2pVndPerUsdt, 0);
        // The first server is stopped before a second one starts with new answers; @After then
        // stops the second.
        stopSources();
        // A CBR value outside 10..1000 is refused and the stored 92 stays.
        sources(5.0, null, null, 26100);
        CurrencySyncWorker.syncRates(context);
        assertEquals(92.0, prefs.getChainConfig().cbrUsdRub, 1e-9);
        assertEquals(26100.0, prefs.getChainConfig().bybitP2pVndPerUsdt, 0);
    }

    @Test
    public void noSourceSavesNothingAndTheWorkRetries() throws Exception {
        sources(null, null, null);
        // With every source failing, syncRates returns null, doWork asks for a retry, and no rates
        // point is written, so its timestamp stays 0.
        assertNull(CurrencySyncWorker.syncRates(context));
        assertEquals(ListenableWorker.Result.retry(), new CurrencySyncWorker(context, new WorkerParameters()).doWork());
        assertEquals(0L, prefs.getRates().timestamp);
    }

    @Test
    public void refreshFromThePageRedrawsTheWidgetAndSyncsThePage() throws Exception {
        // No network for the periodic work and fresh rates, so only the page's refresh syncs.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        prefs.saveChain(prefs.getChainConfig(), "по умолчанию", System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "file:///android_asset/atlas.html");
        View widget = Host.place(CurrencyWidgetProvider.class, R.layout.widget_currency);
        sources(90.0, 27000.0, 90.0, 26900);
        activity.nativeBridge.refreshRatesAsync();
        // The refresh runs on a background thread, so the test idles the main looper until the
        // widget shows the new rate of 300 ₫ per ruble.
        Host.waitFor(() -> Host.text(widget, R.id.cur_t1).startsWith("1 ₽ = 300 ₫"));
        // The page receives the synced rates as JSON that includes vndPerUsd.
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("\"vndPerUsd\":27000"));
    }
}
