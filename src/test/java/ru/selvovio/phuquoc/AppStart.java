package ru.selvovio.phuquoc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import rates.RateServer;
import ru.selvovio.phuquoc.widgets.CurrencyWidgetProvider;
import ru.selvovio.phuquoc.widgets.PhraseWidgetProvider;
import ru.selvovio.phuquoc.widgets.PhuQuocNowWidgetProvider;
import ru.selvovio.phuquoc.widgets.QuickSpotsWidgetProvider;
import ru.selvovio.phuquoc.widgets.TaxiHomeWidgetProvider;
import ru.selvovio.phuquoc.widgets.TripPlanWidgetProvider;

/**
 * The start (not a test): runs the app as a phone would, with Robolectric as the host and the rate
 * sources' stand-in on a free local port, and prints what a user would see.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void start() throws Exception {
        RateServer sources = new RateServer(0, 90.5, 27150.0, 90.5, new double[] {26900, 26850});
        System.setProperty("phuquoc.rates.base", "http://127.0.0.1:" + sources.port());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        ShadowWebView web = shadowOf(activity.webView);
        // The page has finished loading: the WebView calls its client back.
        web.getWebViewClient().onPageFinished(activity.webView, web.getLastLoadedUrl());
        System.out.println("Страница: " + web.getLastLoadedUrl());
        System.out.println("JS в страницу: " + web.getLastEvaluatedJavascript());
        controller.start().resume().visible();
        // The start-up rate refresh: saved in the background, then pushed to the page on the UI thread.
        Host.waitFor(() -> activity.settingsStore.getRates().timestamp > 0);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("JS в страницу: " + web.getLastEvaluatedJavascript());
        Object[][] widgets = {
                {CurrencyWidgetProvider.class, R.layout.widget_currency}, {PhuQuocNowWidgetProvider.class, R.layout.widget_phuquoc_now},
                {PhraseWidgetProvider.class, R.layout.widget_phrase}, {QuickSpotsWidgetProvider.class, R.layout.widget_quick_spots},
                {TaxiHomeWidgetProvider.class, R.layout.widget_taxi_home}, {TripPlanWidgetProvider.class, R.layout.widget_trip_plan}};
        for (Object[] widget : widgets) {
            List<String> shown = new ArrayList<>();
            texts(Host.place((Class) widget[0], (Integer) widget[1]), shown);
            System.out.println(((Class<?>) widget[0]).getSimpleName() + ": " + String.join(" | ", shown));
        }
        sources.stop();
    }
}
