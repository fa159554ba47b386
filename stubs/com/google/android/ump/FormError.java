/*
 * Stand-in for the User Messaging Platform consent SDK (not served; part of the ad service): the
 * device is outside any region that needs a consent form, so once the consent information is
 * updated, ads may be requested and no privacy options are required.
 */
package com.google.android.ump;

public class FormError {
    private final int mErrorCode;
    private final String mMessage;

    public FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
