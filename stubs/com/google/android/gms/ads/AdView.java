// Stand-in for Google Mobile Ads, which no registry here serves: a banner that loads at once and
// shows a plain grey strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF757575);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Here onAdLoaded is called synchronously; the real AdView loads asynchronously.
        if (listener != null) listener.onAdLoaded();
    }
}
