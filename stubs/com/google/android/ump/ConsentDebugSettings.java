// Stand-in for the User Messaging Platform (consent) SDK (not served here; an ad service is not rebuilt):
// as a phone where no consent form is required: the update completes and ads may be requested.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    public static class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static class Builder {
        public Builder(Context context) {}
        public Builder setDebugGeography(int geography) { return this; }
        public Builder addTestDeviceHashedId(String id) { return this; }
        public ConsentDebugSettings build() { return new ConsentDebugSettings(); }
    }
}
