// Stand-in for the ad service's SDK, which is not served here: what an ad tells its listener.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
