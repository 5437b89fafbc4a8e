// Stand-in for Google Mobile Ads' banner view (the SDK is not served here). No ad server exists
// here, so every load reports a failure to the listener; the view itself shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import unnamed.AdCallback;
import unnamed.jp0;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdCallback listener;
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

    public void setAdListener(AdCallback listener) {
        this.listener = listener;
    }

    /** Load: reported as failed, after the caller has had the chance to set its listener. */
    public void b(AdRequest request) {
        post(() -> {
            if (listener != null && !destroyed) {
                listener.onAdFailedToLoad(new jp0(3, "No ad server for " + adUnitId));
            }
        });
    }

    /** Destroy. */
    public void a() {
        destroyed = true;
        removeAllViews();
    }

    /** Pause. */
    public void c() {
    }

    /** Resume. */
    public void d() {
    }
}
