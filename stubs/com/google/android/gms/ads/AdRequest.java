/*
 * Stand-in for AdMob (not served; an ad service is not rebuilt here): ads are plain placeholders
 * that show where an ad would be.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
