/*
 * Places the currency widget, taps its views through Host and reads their texts to check the
 * converter it shows. The default rates are about 314 ₫ per ruble and, as the USD amounts show, 26
 * 800 ₫ per USD. Quick-add buttons add to an amount in the input currency, and the swap button
 * cycles that currency. The last test points the rates base URL at a local server, taps refresh,
 * and checks both the redrawn rate and that the widget's broadcast was finished.
 */
package ru.selvovio.phuquoc.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

import rates.RateServer;
import ru.selvovio.phuquoc.Host;
import ru.selvovio.phuquoc.R;

@RunWith(RobolectricTestRunner.class)
public class CurrencyWidgetProviderTest {

    @Test
    public void showsTheAmountAddsClearsAndOpensTheConverter() {
        // A negative stored amount is shown as 0.
        Host.prefs().edit().putLong("widget_amount", Double.doubleToRawLongBits(-5)).apply();
        View widget = Host.place(CurrencyWidgetProvider.class, R.layout.widget_currency);
        assertEquals("1 ₽ = 314 ₫ (Bybit Pay)", Host.text(widget, R.id.cur_t1));
        assertEquals("0 ₫", Host.text(widget, R.id.cur_pay_main));
        assertEquals("+10k", Host.text(widget, R.id.cur_q1));
        // Starting from 0, these three taps leave 110 000 ₫.
        Host.tap(widget, R.id.cur_q4);
        Host.tap(widget, R.id.cur_q1);
        Host.tap(widget, R.id.cur_q3);
        assertEquals("110 000 ₫", Host.text(widget, R.id.cur_pay_main));
        // At about 314 ₫ per ruble, 110 000 ₫ is about 350 ₽; at 26 800 ₫ per USD it is 110 000 /
        // 26 800 ≈ 4.104, shown as 4.10 USD.
        assertEquals("≈ 350 ₽", Host.text(widget, R.id.cur_receive_main));
        assertEquals("4.10 USD", Host.text(widget, R.id.cur_receive_sub));
        // Tapping the widget body opens the app on the converter tab.
        Host.tap(widget, R.id.cur_flyer_root);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("converter", started.getStringExtra("extra_target_tab"));
    }

    @Test
    public void swapCyclesVndRubUsdWithTheirResetAmountsAndSteps() {
        View widget = Host.place(CurrencyWidgetProvider.class, R.layout.widget_currency);
        // Swapping from VND to RUB resets the amount to 1 000 ₽ and switches to ruble steps, so
        // +100₽ gives 1 100 ₽.
        Host.tap(widget, R.id.cur_swap);
        assertEquals("RUB", Host.text(widget, R.id.cur_tag));
        assertEquals("+100₽", Host.text(widget, R.id.cur_q1));
        Host.tap(widget, R.id.cur_q1);
        assertEquals("1 100 ₽", Host.text(widget, R.id.cur_pay_main));
        // 1 100 ₽ converts at the unrounded rate (345 401 / 1 100 ≈ 314.0009), which the rate line
        // shows rounded to 314.
        assertEquals("345 401 ₫", Host.text(widget, R.id.cur_receive_main));
        Host.tap(widget, R.id.cur_swap);
        assertEquals("Ввод в USD", Host.text(widget, R.id.cur_pay_hint));
        // Swapping from RUB to USD resets the amount to $20; the second step adds $20, giving
        // 40.00, and 40 × 26 800 = 1 072 000 ₫.
        Host.tap(widget, R.id.cur_q2);
        assertEquals("+$20", Host.text(widget, R.id.cur_q2));
        assertEquals("40.00", Host.text(widget, R.id.cur_pay_main));
        assertEquals("1 072 000 ₫", Host.text(widget, R.id.cur_receive_main));
        // Swapping from USD back to VND closes the cycle, with the amount reset to 100 000 ₫.
        Host.tap(widget, R.id.cur_swap);
        assertEquals("VND", Host.text(widget, R.id.cur_tag));
        assertEquals("100 000 ₫", Host.text(widget, R.id.cur_pay_main));
    }

    @Test
    public void refreshButtonSyncsInTheBackgroundAndFinishesItsBroadcast() throws Exception {
        // Rates that give 27000 / 90 = 300 ₫ per ruble once synced.
        RateServer server = new RateServer(0, 90.0, 27000.0, 90.0, new double[] {26900});
        System.setProperty("phuquoc.rates.base", "http://127.0.0.1:" + server.port());
        try {
            View widget = Host.place(CurrencyWidgetProvider.class, R.layout.widget_currency);
            Host.tap(widget, R.id.cur_refresh);
            Host.waitFor(() -> Host.text(widget, R.id.cur_t1).equals("1 ₽ = 300 ₫ (Bybit Pay)"));
            // The provider keeps its broadcast's pending result open while it syncs; waiting on
            // that result's future checks that it was finished afterwards.
            for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (wrapper.broadcastReceiver instanceof CurrencyWidgetProvider) {
                    BroadcastReceiver.PendingResult result = shadowOf(wrapper.broadcastReceiver).getOriginalPendingResult();
                    Host.waitFor(() -> ((ShadowBroadcastPendingResult) Shadow.extract(result)).getFuture().isDone());
                }
            }
        } finally {
            // Stopped in finally, so a failed wait does not leave the server running for later
            // tests.
            server.stop();
        }
    }
}
