/*
 * Stand-in for the Adjust attribution SDK (an ad-tracking service, not rebuilt). Only the members
 * the app calls; it records and sends nothing.
 */
package com.adjust.sdk;

public class Adjust {
    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
