/*
 * Shows the dialog for WebViewPreference. newInstance stores the preference key in the arguments,
 * and onBindDialogView loads that preference's url into a WebView with JavaScript enabled. The
 * shared client hides the progress bar once a page finishes loading. Closing the dialog changes no
 * preference value.
 */
package com.garlano.ituner.preference;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.mytuner_podcasts_android.R;

public class WebViewPreferenceDialog extends PreferenceDialogFragmentCompat {

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is null until onBindDialogView runs or if the layout lacks that id.
            if (progressBar != null) {
                progressBar.setVisibility(ProgressBar.GONE);
            }
        }
    };

    private ProgressBar progressBar;

    public static WebViewPreferenceDialog newInstance(String key) {
        final WebViewPreferenceDialog fragment = new WebViewPreferenceDialog();
        final Bundle b = new Bundle();
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) { }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        progressBar = view.findViewById(R.id.progress_bar);

        // The cast throws ClassCastException if the key names a preference of another type.
        WebViewPreference preference = (WebViewPreference) getPreference();
        WebView webView = view.findViewById(R.id.webview);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(preference.getUrl());
    }
}
