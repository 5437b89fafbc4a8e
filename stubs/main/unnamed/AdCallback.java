// Stand-in for Google Mobile Ads' ad listener (the SDK is not served here): override what you need.
package unnamed;

public abstract class AdCallback {

    public void onAdFailedToLoad(jp0 error) {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
