/*
 * Drives MainActivity under Robolectric and checks its WebView page against what the shadow
 * WebView records: the loaded URL, the JavaScript interface, each evaluated script and the last
 * script callback. The page load is simulated by calling the installed WebViewClient's
 * onPageFinished directly, so each test decides when the page counts as ready. Intents, tab opens
 * and back presses are checked as the exact handleIntent or handleBack scripts the activity
 * evaluates. Permission prompts are answered through onRequestPermissionsResult, and toasts are
 * read from ShadowToast.
 */
package ru.selvovio.phuquoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.web.GeolocationChromeClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Asset URL the activity is expected to load; it is also passed to onPageFinished and used as
     * the geolocation origin.
     */
    private static final String PAGE = "file:///android_asset/atlas.html";

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.webView);
    }

    /**
     * Marks the page ready by invoking the client the activity installed, as the WebView would
     * after loading PAGE; calling it again acts as a reload.
     */
    private static void pageLoaded(MainActivity activity) {
        web(activity).getWebViewClient().onPageFinished(activity.webView, PAGE);
    }

    /**
     * Exact script the activity must evaluate to hand an intent to the page; the window.PhuQuocApp
     * guard makes it do nothing when the page script is absent. The JSON is inserted unchanged, so
     * the expected JSON must match the activity's field order and spacing.
     */
    private static String handleIntent(String json) {
        return "window.PhuQuocApp && window.PhuQuocApp.handleIntent(" + json + ");";
    }

    @Test
    public void startLoadsThePageWithTheBridgeAndTheSavedTheme() {
        // Saved before the activity is built, so onCreate reads the dark theme.
        Host.prefs().edit().putBoolean("ui_dark_theme", true).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PAGE, web(activity).getLastLoadedUrl());
        assertTrue(web(activity).getJavascriptInterface("PhuQuocNative") instanceof app.web.JsBridge);
        // With the dark theme, the status bar takes this color and the light-status-bar bit must
        // be clear, so the bar's icons stay light.
        assertEquals(0xFF0B1120, activity.getWindow().getStatusBarColor());
        assertEquals(0, activity.getWindow().getInsetsController().getSystemBarsAppearance()
                & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Test
    public void navigationOpensTabsAndLinksAndBackAsksThePageFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loading cover stays up until the page reports it has finished, then hides after a
        // delay; idling 300 ms of looper time covers that delay.
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        pageLoaded(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        activity.nativeBridge.openNativeTab("phrases");
        assertEquals(handleIntent("{\"tab\":\"phrases\"}"), web(activity).getLastEvaluatedJavascript());
        // A blank URL starts no activity.
        activity.nativeBridge.openExternal(" ");
        assertNull(shadowOf(activity).getNextStartedActivity());
        WebViewClient client = web(activity).getWebViewClient();
        // Asset URLs stay in the WebView (false); web URLs go to an ACTION_VIEW intent and the
        // WebView does not load them (true).
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("file:///android_asset/x.html")));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://example.org/map")));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/map", view.getDataString());
        activity.nativeBridge.haptic();
        assertEquals(1, web(activity).lastHapticFeedbackPerformed());
        // Back: the page's "true" ends it, "false" goes back in history, then leaves.
        activity.onBackPressed();
        assertTrue(web(activity).getLastEvaluatedJavascript().contains("PhuQuocApp.handleBack()"));
        // The same callback is answered three times, each as a separate reply from the page to
        // handleBack: "true" consumes the press, so there is no goBack and no finish.
        web(activity).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        web(activity).setCanGoBack(true);
        web(activity).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web(activity).setCanGoBack(false);
        web(activity).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(1, web(activity).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a WebResourceRequest as a dynamic proxy whose every method returns the parsed Uri;
     * only getUrl gives a meaningful answer.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void intentsWaitForThePageOnlyTheNewestAndAreDeliveredOnce() {
        // Launch extras for the phrases tab and phrase 3; until the page loads they are kept as
        // JSON in pendingIntentJson, with keys in the order tab, phraseIdx.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_target_tab", "phrases").putExtra("extra_big_phrase_idx", 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        assertEquals("{\"tab\":\"phrases\",\"phraseIdx\":3}", activity.pendingIntentJson);
        // A second intent that arrives before the page is ready replaces the pending one and
        // evaluates nothing yet.
        controller.newIntent(new Intent().putExtra("extra_spot_id", "khem-beach"));
        assertNull(web(activity).getLastEvaluatedJavascript());
        pageLoaded(activity);
        // Only the newest intent reaches the page; a spot id on its own sends the atlas tab.
        assertEquals(handleIntent("{\"tab\":\"atlas\",\"spotId\":\"khem-beach\"}"), web(activity).getLastEvaluatedJavascript());
        // A second page load after a sync must not resend the intent: the last script is the sync,
        // not handleIntent.
        activity.pushBootstrapSync();
        pageLoaded(activity);
        assertTrue(web(activity).getLastEvaluatedJavascript().contains("onNativeSync"));
        // Once the page is ready, a new intent goes straight to the page, again with the atlas
        // tab.
        controller.newIntent(new Intent().putExtra("extra_speak_phrase_idx", 2));
        assertEquals(handleIntent("{\"tab\":\"atlas\",\"speakPhraseIdx\":2}"), web(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void geolocationPromptAsksForBothPermissionsUntilGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GeolocationChromeClient chrome = (GeolocationChromeClient) web(activity).getWebChromeClient();
        // Starts as true, so the next assertion proves the callback was called with false rather
        // than left uncalled.
        boolean[] allowed = {true};
        chrome.onGeolocationPermissionsShowPrompt(PAGE, (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
        // Fine and coarse location are requested together, with request code 410.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(410, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[1]);
        // -1 is PERMISSION_DENIED, which shows no toast; 0 is PERMISSION_GRANTED, which shows a
        // toast asking the user to tap the GPS button again.
        activity.onRequestPermissionsResult(410, request.requestedPermissions, new int[] {-1, -1});
        assertNull(ShadowToast.getLatestToast());
        activity.onRequestPermissionsResult(410, request.requestedPermissions, new int[] {0, 0});
        assertEquals("Геолокация включена — нажмите «Моё GPS» ещё раз", ShadowToast.getTextOfLatestToast());
        // Once fine location is granted, the prompt allows access at once without another request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt(PAGE, (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
    }
}
