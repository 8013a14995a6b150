// Stand-in for Google Mobile Ads, which no registry here serves: an interstitial that loads at
// once and, when shown, is closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    AdListener listener;
    boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // The ad closes at once here; the real ad closes when the user dismisses it.
        if (listener != null) listener.onAdClosed();
    }
}
