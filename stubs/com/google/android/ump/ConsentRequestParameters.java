// Stand-in for the User Messaging Platform (consent) SDK (not served here; an ad service is not rebuilt):
// as a phone where no consent form is required: the update completes and ads may be requested.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setConsentDebugSettings(ConsentDebugSettings settings) { return this; }
        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
