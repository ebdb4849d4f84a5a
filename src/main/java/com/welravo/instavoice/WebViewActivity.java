/*
 * Loads one web page into a WebView, chosen from the chat message controller's UI event type.
 * setupViews clears cookies, finds the header views, wires both header buttons to close the
 * screen, and then picks a URL and title with a switch on the event type; values it doesn't list
 * load nothing. JavaScript is enabled, and UrlLoadingClient keeps every navigation inside this
 * WebView. initData only sets the inherited uiType.
 */
package com.welravo.instavoice;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;

import java.io.File;

public class WebViewActivity extends BaseActivity {

    private WebView webView = null;
    private RelativeLayout headerLayout = null;
    private TextView titleView = null;
    private View.OnClickListener clickListener = null;
    private Button instaVoiceButton = null;
    private LinearLayout leftButtonLayout = null;
    private String TAG = "WebViewActivity";

    // Both header buttons close the screen.
    private void buildClickListener() {

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.about_btn_instavoice_btn:
                    case R.id.about_ll_left_btn: {
                        finish();
                        break;
                    }
                }
            }
        };

        instaVoiceButton.setOnClickListener(clickListener);
        leftButtonLayout.setOnClickListener(clickListener);
    }


    @Override
    public void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.about);
        WelravoApp.getLogger().setTag(TAG);

        // Cookies are cleared before any page loads, so each page here starts without cookies left
        // from earlier WebView use.
        Common.clearCookies(WelravoApp.getAppContext());
        webView = findViewById(R.id.about_webView_welravo);
        headerLayout = findViewById(R.id.about_rl_header);
        titleView = findViewById(R.id.about_tv_about_title);
        instaVoiceButton = findViewById(R.id.about_btn_instavoice_btn);
        leftButtonLayout = findViewById(R.id.about_ll_left_btn);

        // Remote debugging of page content is turned on only for debuggable builds. The version
        // check is needed because setWebContentsDebuggingEnabled exists only from KitKat onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        buildClickListener();

        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().log("onCreate() : UIType= " + uiType);
            WelravoApp.getLogger().log("onCreate() : UIEventType= "
                    + Engine.getInstance().getChatMessageController().getUiEventType());
        }

        // Cases 21 and 22 show the header and build the URL by appending the user secure key to a
        // configured base URL. Cases 23 and 24 load the same howitworks page under different
        // titles. Case 25 loads contactus without setting a title, and 33 and 34 load fixed
        // addresses.
        int eventType = Engine.getInstance().getChatMessageController().getUiEventType();
        switch (eventType) {
            case 21: {
                if (Engine.loggingEnabled) {
                    WelravoApp.getLogger().log("fb connect url : " + Engine.getInstance().getConfigurationReader().getFbConnectUrl()
                            + Engine.getInstance().getConfigurationReader().getUserSecureKey());
                }
                headerLayout.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.string.facebook_title));
                webView.loadUrl(Engine.getInstance().getConfigurationReader().getFbConnectUrl()
                        + Engine.getInstance().getConfigurationReader().getUserSecureKey());
                break;
            }
            case 22: {
                if (Engine.loggingEnabled) {
                    WelravoApp.getLogger().log("tw connect url : " + Engine.getInstance().getConfigurationReader().getTwConnectUrl()
                            + Engine.getInstance().getConfigurationReader().getUserSecureKey());
                }
                headerLayout.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.string.twitter_title));
                webView.loadUrl(Engine.getInstance().getConfigurationReader().getTwConnectUrl()
                        + Engine.getInstance().getConfigurationReader().getUserSecureKey());

                break;
            }
            case 23: {
                titleView.setText(getString(R.string.faq_title));
                // The page name is joined to the configured docs base URL with File.separator,
                // which on Android is a forward slash.
                webView.loadUrl(Engine.getInstance().getConfigurationReader().getDocsUrl() + File.separator
                        + "howitworks.html");
                break;
            }
            case 24: {
                titleView.setText(getString(R.string.help_title));
                webView.loadUrl(Engine.getInstance().getConfigurationReader().getDocsUrl() + File.separator
                        + "howitworks.html");
                break;
            }
            case 25: {
                webView.loadUrl(Engine.getInstance().getConfigurationReader().getDocsUrl() + File.separator
                        + "contactus.html");
                break;
            }
            case 34: {
                titleView.setText(getString(R.string.help_title));
                webView.loadUrl("https://twitter.example/exampleapp");
                break;
            }
            case 33: {
                titleView.setText(getString(R.string.help_title));
                webView.loadUrl("https://facebook.example/exampleapp");

                break;
            }
            default:
                break;
        }

        // JavaScript is enabled for whatever page the switch chose.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new UrlLoadingClient());
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // Sets the uiType field inherited from BaseActivity, which setupViews writes to the log.
        uiType = 16;
    }

    @Override
    protected void refreshScreen() {

    }


    /**
     * Returning true after loading the URL into the same view keeps link taps inside this WebView
     * rather than handing them to another app.
     */
    private class UrlLoadingClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    }


}
