/*
 * Opens a help page in a WebView that shows a spinner while loading, goes back through page
 * history on the back key and, after a load error, retries once from the cache. onCreate picks the
 * page from an integer intent extra, and code 205 is the only one that maps to a page: the bundled
 * privacy policy. A web mail link on a page opens an email app instead, with a subject carrying
 * the app version and a body ending in device and locale details. The cache mode in the WebView
 * settings also serves as state: default mode means a first attempt, and cache-else-network means
 * the one retry is in use.
 */
package com.ek.emojikeyboard.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.analytics.agent.AnalyticsAgent;
import com.ek.emojikeyboard.R;

import java.util.Locale;

public class HelpActivity extends Activity {

    /**
     * Set to null in onDestroy.
     */
    WebView webView = null;
    /**
     * Created on the first showProgress call and reused after that.
     */
    private ProgressDialog progressDialog;
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView not to load the URL itself.
            boolean rc = true;
            if (url != null && (url.contains("mail.google.com/mail"))) {
                // Any URL containing the web mail path goes to an email intent and is never loaded
                // in the WebView.
                sendFeedbackEmail(HelpActivity.this, "feedback@support.example", getString(R.string.email_feedback_title, getAppVersion(HelpActivity.this)), buildSystemInfo(HelpActivity.this));
            } else {
                // A new page gets the spinner and its one retry again.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                rc = super.shouldOverrideUrlLoading(view, url);
            }
            return rc;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Also runs at the end of the cache retry.
            hideProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows no spinner during the cache retry, because the mode is then
            // cache-else-network.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                showProgress();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // retry once from the cache
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                // Switching the mode first both marks the retry as used and makes the reload
                // prefer cached content. A second error finds the mode already changed and does
                // not reload again.
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.loadUrl(failingUrl);
            }
            // Dismisses the spinner from the failed attempt; the retry does not show one.
            hideProgress();
        }

    };
    /**
     * "unknown" also marks that the lookup has not yet succeeded, so getAppVersion tries again.
     */
    private String appVersion = "unknown";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView; the platform throws an exception otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_help_view);

        initWebView();
        // 201 is the value used when the extra is missing.
        int selectIndex = getIntent().getIntExtra("switch_webview_select", 201);
        String url = resolveUrl(selectIndex);
        // initWebView has already attached the client, so this first load goes through its spinner
        // and retry handling.
        webView.loadUrl(url);

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }

    private String resolveUrl(int index) {
        String url = null;
        // Code 205 is the only case that sets a title and a URL; any other code leaves url as
        // null.
        switch (index) {
            case 205:
                setTitle(R.string.privacy_policy);
                url = "file:///android_asset/privacy.html";
                break;
        }
        return url;
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for every page shown here.
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("loading…");
            // Back dismisses the spinner without stopping the load.
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        // Does nothing when the dialog was never created or is already hidden, so onPageFinished,
        // onReceivedError and onDestroy can all call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history, and reaches the default close only when there
        // is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its activity window.
        hideProgress();
        if (webView != null) {
            // Frees the WebView, and clearing the field marks it as gone.
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Starts a mailto intent with the given subject and text
     */
    public void sendFeedbackEmail(Context context, final String email, final String subject, final String content) {
        try {
            // SENDTO with a mailto URI lets only apps that handle mailto links answer.
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

            emailIntent.setData(Uri.parse("mailto:" + email));

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, content);

            context.startActivity(emailIntent);

        } catch (ActivityNotFoundException ne) {
            // With no email app installed, the user gets a short toast. Any other exception is
            // dropped silently.
            Toast.makeText(context, "Sorry, you do not have an email app installed on your deveice.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    public String buildSystemInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        // The details begin after five blank lines, below the start of the body.
        sb.append("\n\n\n\n\n");
        sb.append("--- system info ---\n");
        sb.append("App version:").append(getAppVersion(context)).append("\n");
        sb.append("Phone Model:").append(Build.MODEL).append("\n");
        // This is the API level number, not the release name.
        sb.append("Android version:").append(Build.VERSION.SDK_INT).append("\n");
        Locale locale = Locale.getDefault();
        sb.append("Country:").append(locale.getCountry()).append("\n");
        sb.append("Language:").append(locale.getLanguage()).append("\n");
        sb.append("---");
        return sb.toString();
    }

    public String getAppVersion(Context context) {
        // A cached real version is returned at once, without asking the package manager.
        if (appVersion != null && !appVersion.equals("unknown")) {
            return appVersion;
        }
        try {
            // The flag only asks for extra data; versionName is the only field read.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                appVersion = pi.versionName;
            }
        } catch (Throwable ex) {
        }
        // versionName may be null, so the marker value is put back.
        if (appVersion == null) {
            appVersion = "unknown";
        }
        return appVersion;

    }
}
