// Stand-in for the Google Mobile Ads library's AdListener: empty callbacks for callers to
// override. No ad is ever loaded, so none of them is ever called.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
