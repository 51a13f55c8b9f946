/*
 * Declares a dialog preference whose url comes from its XML attributes and whose dialog shows a
 * web-page layout without OK or Cancel buttons.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.garlano.mytuner_podcasts_android.R;

public class WebViewPreference extends DialogPreference {

    private String url;

    public WebViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WebViewPreference);
        // The value is null when the XML omits it.
        url = a.getString(R.styleable.WebViewPreference_url);
        a.recycle();
        setDialogLayoutResource(R.layout.webviewpreference_layout);
        // Passing null removes the button, so the dialog can only be dismissed, never confirmed.
        setPositiveButtonText(null);
        setNegativeButtonText(null);
    }

    public String getUrl() {
        return url;
    }
}
