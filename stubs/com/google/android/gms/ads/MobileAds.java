// Stand-in for the Google Mobile Ads SDK (an online ad service, not available here): start-up of
// the ad service, which does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /** Does nothing: there is no ad service to contact. */
    public static void initialize(Context context, String applicationCode) {
    }
}
