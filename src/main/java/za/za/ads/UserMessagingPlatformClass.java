/*
 * Gathers ad consent through Google's User Messaging Platform and then starts the ads SDK through
 * Ads.initialize_SDK_after_Consent. The constructor fetches the consent information and starts an
 * asynchronous consent-info update. On success it loads the consent form, which is shown only when
 * required. The update-failure path and the form-finished path both end in one listener. That
 * listener starts the SDK when ads may be requested and records in the static
 * Ads.isPrivacyOptionsRequired whether privacy options must be offered.
 */
package za.za.ads;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class UserMessagingPlatformClass {
    Activity activity;
    ConsentInformation consentInformation;
    Ads ads;
    public UserMessagingPlatformClass(Activity activity0 , Ads ads0){
        activity = activity0;
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Without consent information, the SDK is started with no error message and no consent
        // request is made.
        if(consentInformation == null){
            ads0.initialize_SDK_after_Consent( null);
            return;
        }

        // Runs once the update request fails or the form flow ends; a non-null formError carries
        // that failure's message, which is passed on only if ads can still be requested.
        OnConsentGatheringCompleteListener onConsentGatheringCompleteListener =
                (formError)->
                {
                    if(formError != null){
                        String errorMessage = formError.getMessage();
                        if(canRequestAds())
                            ads0.initialize_SDK_after_Consent( errorMessage);
                    }
                    // Consent has been gathered.
                    if(canRequestAds())
                        ads0.initialize_SDK_after_Consent( null);

                    // Only ever sets the flag to true here; gatherConsent resets it to false
                    // before each request.
                    if(isPrivacyOptionsRequired())
                        Ads.isPrivacyOptionsRequired = true;
                };
        gatherConsent(activity, onConsentGatheringCompleteListener);
        // The update above is asynchronous, so this checks the consent status already held on the
        // device and can start the SDK before the listener runs.
        if(consentInformation.canRequestAds())
            ads0.initialize_SDK_after_Consent( null);

    }

    private void gatherConsent(Activity activity,
                               OnConsentGatheringCompleteListener onConsentGatheringCompleteListener){
        Ads.isPrivacyOptionsRequired = false;
        ConsentDebugSettings debugSettings = null;
        // With Ads.USE_TEST equal to 1, the request behaves as if the device were in the EEA and
        // adds the test device id; otherwise default debug settings are used.
        if(Ads.USE_TEST == 1) {  //Set for debug
            debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA) //here geographical zone
                    .addTestDeviceHashedId(Ads.My_TestDeviceHashedId)
                    .build();
        }
        else{
            debugSettings = new ConsentDebugSettings.Builder(activity)
                    .build();
        }

        ConsentRequestParameters params = new ConsentRequestParameters
            .Builder()
            .setConsentDebugSettings(debugSettings)
            .build();
        // Success moves on to the form step; failure skips the form and hands the request error
        // straight to the listener.
        consentInformation.requestConsentInfoUpdate(
                activity, params,
                ()->loadAndShowConsentFormIfRequired(activity, onConsentGatheringCompleteListener),
                (formError) -> onConsentGatheringCompleteListener.consentGatheringComplete(formError));
    }

    private void loadAndShowConsentFormIfRequired(Activity activity,
                                                  OnConsentGatheringCompleteListener onConsentGatheringCompleteListener){
        // The platform shows the form only when the consent status needs one; the callback fires
        // either way, with null when no error occurred.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                (FormError formError)->onConsentGatheringCompleteListener.consentGatheringComplete(formError));
    }

    public boolean canRequestAds(){
        return consentInformation.canRequestAds();
    }

   public boolean isPrivacyOptionsRequired() {
       return (consentInformation.getPrivacyOptionsRequirementStatus() ==
      ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
   }

    /**
     * Single callback shared by both the update-failure and the form-finished paths.
     */
    public interface OnConsentGatheringCompleteListener{
        void consentGatheringComplete(FormError error);
    }
}  //end class
