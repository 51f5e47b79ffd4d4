package apk.installer.core;

import com.google.android.gms.ads.AdListener;

import galtanix.apps.apkinstaller.MainActivity;

/**
 * Shows the activity's interstitial ad as soon as it has loaded.
 */
public class InterstitialAdListener extends AdListener {

    private final MainActivity activity;

    public InterstitialAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.interstitialAd.show();
    }
}
