package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alritra.alonesdk.internal.config.ConfigProvider;
import com.alritra.gamesdk.resource.ResourceIds;
import com.alritra.gamesdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat H5 pay page: loads the order's mweb url, hands the "weixin://" pay url to the WeChat
 * app and, when the user comes back from it, reports the resume to WeChat's pay and closes.
 */
public class AlriTraWcActivity extends Activity {

    public static final String EXTRA_MWEB_URL = "mweb_url";
    public static final String EXTRA_CHARGE_TYPE = "charge_type";

    private WebView webView;
    /**
     * Becomes true once the activity is stopped; the resume that first shows the page comes before
     * any stop, so it reports nothing.
     */
    private boolean left;
    /**
     * Makes the resume report happen at most once, even if onResume runs again before finish takes
     * effect.
     */
    private boolean resumeReported;

    /**
     * The charge type travels along only to be logged in onCreate.
     */
    public static void start(Activity activity, String mwebUrl, String chargeType) {
        Intent intent = new Intent(activity, AlriTraWcActivity.class);
        intent.putExtra(EXTRA_MWEB_URL, mwebUrl);
        intent.putExtra(EXTRA_CHARGE_TYPE, chargeType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activity_alritra_h5);
        webView = (WebView) findViewById(ResourceIds.ViewIds.webview);

        String mwebUrl = getIntent().getStringExtra(EXTRA_MWEB_URL);
        Logger.debug("wechat h5 pay [" + getIntent().getStringExtra(EXTRA_CHARGE_TYPE) + "] url :" + mwebUrl);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("weixin://")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        WeChat.getInstance().getResumeCallback().onException(e);
                        finish();
                    }
                    // True keeps the WebView from trying to load the weixin url itself.
                    return true;
                }
                return false;
            }
        });

        // WeChat's H5 pay checks the Referer against the merchant's domain: the game's server.
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", ConfigProvider.getConfigs().getServer());
        webView.loadUrl(mwebUrl, headers);
    }

    @Override
    protected void onStop() {
        super.onStop();
        left = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (left && !resumeReported) {
            resumeReported = true;
            WeChat.getInstance().getResumeCallback().onResume();
            finish();
        }
    }
}
