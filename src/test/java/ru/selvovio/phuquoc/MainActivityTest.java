package ru.selvovio.phuquoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.WindowInsetsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsThePageWithTheBridgeAndTheSavedTheme() {
        RuntimeEnvironment.getApplication().getSharedPreferences("phuquoc_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("ui_dark_theme", true).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("file:///android_asset/atlas.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("PhuQuocNative") instanceof app.web.JsBridge);
        assertEquals(0xFF0B1120, activity.getWindow().getStatusBarColor());
        assertEquals(0, activity.getWindow().getInsetsController().getSystemBarsAppearance()
                & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
