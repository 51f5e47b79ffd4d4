// Stand-in for the ad service's SDK, which is not served here: it serves no ad and touches no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
