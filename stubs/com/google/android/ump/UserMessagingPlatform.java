// Stand-in for the User Messaging Platform (consent) SDK (not served here; an ad service is not rebuilt):
// as a phone where no consent form is required: the update completes and ads may be requested.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static final ConsentInformation info = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) { return info; }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null); // no form is required
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (listener != null) listener.onConsentFormDismissed(null);
    }
}
