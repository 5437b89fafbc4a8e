// Stand-in for Google Mobile Ads' banner view (the SDK is not served here). No ad server exists
// here, so every load reports a failure to the listener; the view itself shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reported as failed, after the caller has had the chance to set its listener. */
    public void loadAd(AdRequest request) {
        post(() -> {
            if (listener != null && !destroyed) {
                listener.onAdFailedToLoad(new LoadAdError(3, "No ad server for " + adUnitId));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public void pause() {
    }

    public void resume() {
    }
}
