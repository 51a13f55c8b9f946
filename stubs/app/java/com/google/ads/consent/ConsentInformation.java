// Stand-in for Google's Consent SDK (com.google.android.ads.consent:consent-library, not served
// here): only the member the app calls. Whether a request is in the EEA is told from the device's
// region (network, then SIM, then locale country); an unknown region counts as in the EEA, as in
// the real SDK.
package com.google.ads.consent;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ConsentInformation {
    private static final Set<String> EEA = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB"));

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Answered from the device's region alone; the real SDK answers from its last consent info
     * update.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getNetworkCountryIso();
            if (country == null || country.isEmpty()) country = telephony.getSimCountryIso();
        }
        if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
        return country == null || country.isEmpty() || EEA.contains(country.toUpperCase(Locale.ROOT));
    }
}
