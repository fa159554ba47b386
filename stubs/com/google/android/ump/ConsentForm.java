/*
 * Stand-in for the User Messaging Platform consent SDK (not served; part of the ad service): the
 * device is outside any region that needs a consent form, so once the consent information is
 * updated, ads may be requested and no privacy options are required.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
