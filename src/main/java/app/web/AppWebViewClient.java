/*
 * Ties the activity's WebView to page lifecycle and navigation. When a page finishes, it marks the
 * activity loaded, fades out the loading view and replays any intent JSON that arrived before the
 * page was ready. Only file URLs load inside the WebView; every other URL goes to the external
 * opener.
 */
package app.web;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.selvovio.phuquoc.MainActivity;

public final class AppWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        MainActivity mainActivity = this.activity;
        mainActivity.pageLoaded = true;
        View view = mainActivity.loadingView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            // Fades over 260 ms, then UiTask action 4, which takes its default branch, sets the
            // view to GONE.
            mainActivity.loadingView.animate().alpha(0.0f).setDuration(260L).withEndAction(new UiTask(mainActivity, 4)).start();
        }
        String str2 = mainActivity.pendingIntentJson;
        if (str2 != null) {
            // Cleared before dispatch, so each pending payload is delivered only once.
            mainActivity.pendingIntentJson = null;
            mainActivity.dispatchIntentJson(str2);
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url = webResourceRequest.getUrl();
        if (url == null) {
            return false;
        }
        // Returning false lets the WebView load file pages itself. Returning true below tells it
        // the app has handled the navigation.
        if ("file".equals(url.getScheme())) {
            return false;
        }
        MainActivity.openExternalUrl(this.activity, url.toString());
        return true;
    }
}
