/*
 * Stand-in for the User Messaging Platform consent SDK (not served; part of the ad service): the
 * device is outside any region that needs a consent form, so once the consent information is
 * updated, ads may be requested and no privacy options are required.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static final ConsentInformation sConsentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return sConsentInformation;
    }

    /**
     * No form is required, so it is dismissed at once without error.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
