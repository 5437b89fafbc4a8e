// Stand-in for Google Mobile Ads' ad request (the SDK is not served here).
package com.google.android.gms.ads;

public class AdRequest {
}
