/*
 * Shows the privacy policy in a WebView with an accept button, choosing the page and button label
 * by build flavor. For the "enerjim" flavor the WebView gets JavaScript and DOM storage and keeps
 * link navigation inside itself. Accepting only takes effect once the device is push-registered;
 * it then records acceptance, opens MainActivity, starts the acceptance task and closes this
 * screen.
 */
package org.velreno.securesms;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dd.CircularProgressButton;

import org.ApplicationContext;
import org.msb.vatan.R;
import org.velreno.securesms.util.DynamicTheme;
import org.velreno.securesms.util.TextSecurePreferences;
import org.velreno.securesms.v2.base.FlavorsValue;
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity;

public class PrivacyPolicyActivity extends BaseActivity {

    public final DynamicTheme dynamicTheme = new DynamicTheme();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        dynamicTheme.onCreate(this);
        setContentView(R.layout.layout_privacy_policy);
        ApplicationContext.setIsPassphraseRequired(false);
        initView();
    }

    @SuppressLint({"StaticFieldLeak", "UnsafeOptInUsageError"})
    public final void initView() {
        WebView webView = findViewById(R.id.web);
        CircularProgressButton acceptButton = findViewById(R.id.privacy_policy_accept_button);

        // Other flavors load their page with the WebView's default settings.
        if(FlavorsValue.equals("enerjim")) {
            configureWebView(webView);
        }

        webView.loadUrl(getPrivacyPolicyUrl());

        acceptButton.setText(getAcceptButtonText());
        // Setting the idle text too keeps the same label when the progress button returns to its
        // idle state.
        acceptButton.setIdleText(getAcceptButtonText());
        getSupportActionBar().setTitle(R.string.privacy_policy_toolbar_header);
        acceptButton.setOnClickListener(pressedButton -> {
            // If not push-registered, the click does nothing and the user stays on this screen.
            if (TextSecurePreferences.isPushRegistered(this)) {
                TextSecurePreferences.setStatusPrivacyPolicy(this, true);
                startActivity(new Intent(this, MainActivity.class));
                // The task is started after MainActivity is launched and before this activity
                // finishes.
                new PrivacyPolicyAcceptAsyncTask().execute();
                finish();
            }


        });
    }


    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        // Both overloads load the requested URL into this same WebView and return true, so links
        // never open in another app; the String overload serves older API levels.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * "enerjim" is checked first, then "vatan"; any other flavor gets the default policy resource.
     */
    public final String getPrivacyPolicyUrl() {
        if(FlavorsValue.equals("enerjim")) {
            return getString(R.string.enerjim_privacy_policy_link);
        }
        if(FlavorsValue.equals("vatan")) {
            return getString(R.string.vatan_privacy_policy_html_file);
        }
        return getString(R.string.privacy_policy_html_file);
    }

    public final String getAcceptButtonText() {
        if(FlavorsValue.equals("enerjim")) {
            return getString(R.string.privacy_policy_accept_button_enerjim);
        }
        return getString(R.string.privacy_policy_accept_button);
    }

}
