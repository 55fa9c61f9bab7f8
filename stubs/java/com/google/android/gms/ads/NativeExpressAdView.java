// Stand-in for the Google Mobile Ads library's NativeExpressAdView: an empty FrameLayout that
// layouts can inflate. loadAd loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    /**
     * Ignores adSize and adUnitId attributes, unlike the library.
     */
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
