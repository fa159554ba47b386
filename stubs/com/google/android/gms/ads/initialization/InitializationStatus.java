/*
 * Stand-in for AdMob (not served; an ad service is not rebuilt here): ads are plain placeholders
 * that show where an ad would be.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
